package graphics;

/**
 * Device drawing and font backend behind every Canvas. Each drawing call names the native target
 * (a graphics context) it draws on; the Canvas passes the calls on by name.
 */
public abstract class GraphicsBackend {

    /**
     * True when the target keeps its own translation, so the Canvas need not add offsets.
     */
    public abstract boolean isNative();

    /**
     * True when the device blends alpha itself.
     */
    public abstract boolean isAlphaSupported();

    /**
     * Shifts the origin used by later calls on the same target; getX and getY read the accumulated
     * shift back.
     */
    public abstract void moveBy(Object target, int dx, int dy);

    public abstract int getX(Object target);

    public abstract int getY(Object target);

    public abstract void setColor(Object target, int rgb);

    public abstract void setFont(Object target, Object font);

    public abstract int getClipX(Object target);

    public abstract int getClipY(Object target);

    public abstract int getClipWidth(Object target);

    public abstract int getClipHeight(Object target);

    /**
     * clipRect narrows the current clip to its intersection with the rectangle; setClip replaces
     * the clip.
     */
    public abstract void clipRect(Object target, int x, int y, int width, int height);

    public abstract void setClip(Object target, int x, int y, int width, int height);

    public abstract void drawLine(Object target, int x1, int y1, int x2, int y2);

    public abstract void fillRect(Object target, int x, int y, int width, int height);

    public abstract void drawRect(Object target, int x, int y, int width, int height);

    public abstract void drawRoundRect(Object target, int x, int y, int width, int height, int arcWidth, int arcHeight);

    public abstract void fillRoundRect(Object target, int x, int y, int width, int height, int arcWidth, int arcHeight);

    public abstract void drawString(Object target, String text, int x, int y);

    public abstract void drawImage(Object target, Object image, int x, int y);

    public abstract void drawImageScaled(Object target, Object image, int x, int y, int scale);

    public abstract void fillTriangle(Object target, int x1, int y1, int x2, int y2, int x3, int y3);

    /**
     * Rows lie width ints apart, starting at offset; alpha says whether the top byte of each pixel
     * counts.
     */
    public abstract void drawPixels(Object target, int[] pixels, int offset, int x, int y, int width, int height, boolean alpha);

    public abstract void drawRegion(Object target, int srcX, int srcY, int x, int y, int width, int height);

    public abstract void drawRegionFlipped(Object target, int srcX, int srcY, int x, int y, int width, int height, boolean flipped);

    /**
     * The MIDP backend treats 255 or above as opaque and draws no fill at 0 or below.
     */
    public abstract int getAlpha(Object target);

    public abstract void setAlpha(Object target, int alpha);

    public abstract boolean isVisible(Object target);

    public abstract void setVisible(Object target, boolean visible);

    /**
     * Returns a native font handle for the face, style and size.
     */
    public abstract Object createFont(int face, int style, int size);

    /**
     * The metrics take a handle from createFont; the MIDP backend also takes null as the default
     * font.
     */
    public abstract int getFontAscent(Object font);

    public abstract int getFontDescent(Object font);

    public abstract int getFontLeading(Object font);

    public abstract int charWidth(Object font, char ch);
}
