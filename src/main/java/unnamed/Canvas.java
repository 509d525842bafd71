/*
 * Drawing surface that passes most operations to the app's graphics backend together with a target
 * object, shifting coordinates by a local offset. In native mode, moveBy and getX/getY go to the
 * backend. Otherwise they move and report the local offsets, which every draw call adds to its
 * coordinates. The colour is cached here as 24-bit RGB, so brighten, darken and gradient fills can
 * derive new colours without asking the backend. Text goes to the backend only when the paint is a
 * FontMetricsCache; any other renderer draws the characters itself through this canvas.
 */
package unnamed;

import graphics.GraphicsBackend;

public final class Canvas
{
    /**
     * Local translation added to coordinates before each backend call; it changes only on the
     * non-native path of moveBy.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Last colour set, already masked to 24 bits; getColor returns this value rather than reading
     * it from the backend.
     */
    private int color;
    private TextRenderer paint;
    private GraphicsBackend graphics;
    private Object target;

    Canvas(final Object target) {
        // The paint is assigned directly instead of through setPaint, so no font handle reaches
        // the backend until setPaint is called.
        this.paint = TextRenderer.getDefault();
        this.setTarget(target);
        this.graphics = App.getInstance().getGraphics();
    }
    
    void setTarget(final Object target) {
        this.target = target;
    }
    
    Object getTarget() {
        return this.target;
    }
    
    public void moveBy(final int dx, final int dy) {
        if (this.graphics.isNative()) {
            this.graphics.moveBy(this.target, dx, dy);
        }
        else {
            this.offsetX += dx;
            this.offsetY += dy;
        }
    }
    
    public int getX() {
        if (this.graphics.isNative()) {
            return this.graphics.getX(this.target);
        }
        return this.offsetX;
    }
    
    public int getY() {
        if (this.graphics.isNative()) {
            return this.graphics.getY(this.target);
        }
        return this.offsetY;
    }
    
    public int getColor() {
        return this.color;
    }
    
    public void setColor(final int rgb) {
        // The top byte is dropped before caching and forwarding, e.g. 0xFF123456 becomes 0x123456,
        // so any alpha bits passed in are ignored.
        this.color = (0xFFFFFF & rgb);
        this.graphics.setColor(this.target, this.color);
    }
    
    public TextRenderer getPaint() {
        return this.paint;
    }
    
    public void setPaint(final TextRenderer paint) {
        this.paint = paint;
        // Only a FontMetricsCache carries a backend font handle; any other renderer is kept here
        // and nothing is sent to the backend.
        if (paint instanceof FontMetricsCache) {
            this.graphics.setFont(this.target, ((FontMetricsCache)paint).getHandle());
        }
    }
    
    /**
     * The clip x is the backend's figure minus the local x offset. For example, 200 with
     * offsetX 30 gives 170.
     */
    public int getClipX() {
        return this.graphics.getClipX(this.target) - this.offsetX;
    }
    
    public int getClipY() {
        // Same conversion as getClipX; width and height need no offset, since translation does not
        // change size.
        return this.graphics.getClipY(this.target) - this.offsetY;
    }
    
    public int getClipWidth() {
        return this.graphics.getClipWidth(this.target);
    }
    
    public int getClipHeight() {
        return this.graphics.getClipHeight(this.target);
    }
    
    public void clipRect(final int x, final int y, final int width, final int height) {
        // The offset is added here, the reverse of getClipX/getClipY, so clip values read back
        // come out in the same local coordinates.
        this.graphics.clipRect(this.target, this.offsetX + x, this.offsetY + y, width, height);
    }
    
    public void setClip(final int x, final int y, final int width, final int height) {
        this.graphics.setClip(this.target, this.offsetX + x, this.offsetY + y, width, height);
    }
    
    public void drawLine(final int x1, final int y1, final int x2, final int y2) {
        this.graphics.drawLine(this.target, this.offsetX + x1, this.offsetY + y1, this.offsetX + x2, this.offsetY + y2);
    }
    
    public void fillRect(final int x, final int y, final int width, final int height) {
        this.graphics.fillRect(this.target, this.offsetX + x, this.offsetY + y, width, height);
    }
    
    public void drawRect(final int x, final int y, final int width, final int height) {
        this.graphics.drawRect(this.target, this.offsetX + x, this.offsetY + y, width, height);
    }
    
    public void drawRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        this.graphics.drawRoundRect(this.target, this.offsetX + x, this.offsetY + y, width, height, arcWidth, arcHeight);
    }
    
    public void brighten(final int amount) {
        final int rgb = this.getColor();
        // Each channel is raised by amount and capped at 255, e.g. 0xF01080 brightened by 0x20
        // gives red 0x110 capped to 0xFF, green 0x30 and blue 0xA0, so 0xFF30A0.
        this.setColor((Math.min(255, (rgb >> 16 & 0xFF) + amount) << 16 & 0xFF0000) | (Math.min(255, (rgb >> 8 & 0xFF) + amount) << 8 & 0xFF00) | (Math.min(255, (rgb & 0xFF) + amount) & 0xFF));
    }
    
    public void darken(final int amount) {
        final int rgb = this.getColor();
        // Mirror of brighten: each channel drops by amount and stops at 0, e.g. 0x104080 darkened
        // by 0x20 gives 0x002060.
        this.setColor((Math.max(0, (rgb >> 16 & 0xFF) - amount) << 16 & 0xFF0000) | (Math.max(0, (rgb >> 8 & 0xFF) - amount) << 8 & 0xFF00) | (Math.max(0, (rgb & 0xFF) - amount) & 0xFF));
    }
    
    public void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        this.graphics.fillRoundRect(this.target, this.offsetX + x, this.offsetY + y, width, height, arcWidth, arcHeight);
    }
    
    public void drawString(final String text, final int x, final int y) {
        if (this.paint instanceof FontMetricsCache) {
            this.graphics.drawString(this.target, text, this.offsetX + x, this.offsetY + y);
        }
        else {
            // Other renderers get the raw characters and untranslated coordinates along with this
            // canvas, and draw through it.
            final char[] chars = text.toCharArray();
            this.paint.drawChars(this, chars, 0, chars.length, x, y);
        }
    }
    
    public void drawWith(final Image image, final int x, final int y) {
        // The image draws itself, given this canvas and its target; the coordinates are passed on
        // untranslated.
        image.draw(this, this.target, x, y);
    }
    
    public void drawImage(final Image image, final int x, final int y) {
        this.drawWith(image, x, y);
    }
    
    void drawImage(final Object image, final int x, final int y) {
        this.graphics.drawImage(this.target, image, this.offsetX + x, this.offsetY + y);
    }
    
    void drawImageScaled(final Object image, final int x, final int y, final int scale) {
        // A scale of 0 falls back to the unscaled draw, which still applies the offset.
        if (scale != 0) {
            this.graphics.drawImageScaled(this.target, image, this.offsetX + x, this.offsetY + y, scale);
        }
        else {
            this.drawImage(image, x, y);
        }
    }
    
    /**
     * Fills the area with a gradient from colour c1 to c2, top to bottom, or left to right when
     * horizontal is set.
     */
    public void fill(final int c1, final int c2, final int x, final int y, final int width, final int height, final boolean horizontal) {
        // A width or height of 0 or less draws no lines; only the original colour is set again.
        final int steps = horizontal ? width : height;
        final int old = this.getColor();
        for (int i = 0; i < steps; i++) {
            // Each channel is interpolated with integer division, and the divisor is at least 1,
            // so a one-line fill draws c1 without dividing by zero. Example: red from 0 to 200
            // over 5 lines gives 0, 50, 100, 150, 200.
            final int r = ((c1 >> 16) & 0xFF) + (((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)) * i / Math.max(1, steps - 1);
            final int gr = ((c1 >> 8) & 0xFF) + (((c2 >> 8) & 0xFF) - ((c1 >> 8) & 0xFF)) * i / Math.max(1, steps - 1);
            final int b = (c1 & 0xFF) + ((c2 & 0xFF) - (c1 & 0xFF)) * i / Math.max(1, steps - 1);
            this.setColor((r << 16) | (gr << 8) | b);
            if (horizontal) {
                this.drawLine(x + i, y, x + i, y + height - 1);
            }
            else {
                this.drawLine(x, y + i, x + width - 1, y + i);
            }
        }
        // Restores the caller's colour, which every step overwrote.
        this.setColor(old);
    }
    
    public void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
        this.graphics.fillTriangle(this.target, this.offsetX + x1, this.offsetY + y1, this.offsetX + x2, this.offsetY + y2, this.offsetX + x3, this.offsetY + y3);
    }
    
    void drawPixels(final int[] pixels, final int offset, final int x, final int y, final int width, final int height, final boolean alpha) {
        this.graphics.drawPixels(this.target, pixels, offset, x + this.offsetX, y + this.offsetY, width, height, alpha);
    }
    
    public void drawRegion(final int srcX, final int srcY, final int x, final int y, final int width, final int height) {
        // Only the destination is translated; srcX and srcY go to the backend unchanged, as in
        // drawRegionFlipped.
        this.graphics.drawRegion(this.target, srcX, srcY, x + this.offsetX, y + this.offsetY, width, height);
    }
    
    public void drawRegionFlipped(final int srcX, final int srcY, final int x, final int y, final int width, final int height, final boolean flipped) {
        this.graphics.drawRegionFlipped(this.target, srcX, srcY, x + this.offsetX, y + this.offsetY, width, height, flipped);
    }
    
    /**
     * A mask of 0 draws nothing. Otherwise the mask byte, read unsigned (0..255), is used as alpha
     * for one filled rectangle, and the previous alpha is restored afterwards.
     */
    public void drawMasked(final int x, final int y, final int width, final int height, final byte mask) {
        if (mask != 0) {
            final int alpha = this.graphics.getAlpha(this.target);
            this.graphics.setAlpha(this.target, mask & 0xFF);
            this.graphics.fillRect(this.target, x + this.offsetX, y + this.offsetY, width, height);
            this.graphics.setAlpha(this.target, alpha);
        }
    }
    
    public boolean isAlphaSupported() {
        return this.graphics.isAlphaSupported();
    }
    
    public void setAlpha(final int alpha) {
        this.graphics.setAlpha(this.target, alpha);
    }
    
    public int getAlpha() {
        return this.graphics.getAlpha(this.target);
    }
    
    public boolean isVisible() {
        return this.graphics.isVisible(this.target);
    }
    
    public void setVisible(final boolean visible) {
        this.graphics.setVisible(this.target, visible);
    }
}
