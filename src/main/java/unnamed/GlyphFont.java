/*
 * Renders text from a single glyph-strip image. Each character's index in chars selects its
 * advance and its x offset into the strip, and drawing clips the canvas to one glyph cell before
 * drawing the whole strip shifted left. The constructor turns the source image into an alpha mask
 * taken from its red channel. Recolouring rewrites the RGB bits of every pixel to the canvas
 * colour, and recoloured images are kept in a small colour-keyed cache of weak references. Pixel
 * arrays are also held only weakly and are read again from the image once collected.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class GlyphFont extends TextRenderer {
    private String chars;
    Image image;
    int[] advances;
    int[] xOffsets;
    private int width, height;
    private int color;
    private Hashtable cache = new Hashtable();
    private WeakReference cachedPixels;

    /**
     * Returns the cached pixel array if the weak reference still holds it; otherwise it reads the
     * pixels from the current image and caches them weakly.
     */
    private int[] loadPixels()
    {
        if (cachedPixels != null) {
            int[] pixels = (int[])cachedPixels.get();
            if (pixels != null)
                return pixels;
        }

        int[] pixels = image.getPixels();
        cachedPixels = new WeakReference(pixels);
        return pixels;
    }


    public GlyphFont(Image image, int[] xOffsets, int[] advances, String chars) {
        this.xOffsets = xOffsets;
        this.advances = advances;
        this.chars = chars;
        width = image.getWidth();
        height = image.getHeight();

        int[] pixels = new int[width*height];
        image.getPixels(pixels,0,0, 0, width, height);
        for (int i = 0; i < pixels.length; ++i)
            pixels[i] = (pixels[i] & 0xFF0000)<<8;

        this.image = Image.fromPixels(pixels, width, height);
        this.cachedPixels = new WeakReference(pixels);
    }

    public int charWidth(char c) {
        // A character not in chars has zero width, which matches the drawing methods skipping it.
        int idx = chars.indexOf(c);
        if (idx < 0)
            return 0;

        return advances[idx];
    }

    public int getHeight() {
        return height;
    }

    /**
     * Stores the current image under the outgoing colour before switching, then looks up the
     * requested colour. It returns true only when a live image for that colour exists. Once the
     * cache holds more than 20 entries, it removes whichever key the table enumeration yields
     * first.
     */
    private boolean useCachedImage(int color) {
        Integer c = new Integer(this.color);
        if (cache.get(c) == null) {
            cache.put(c, new WeakReference(image));
        }

        this.color = color;
        c = new Integer(color);
        WeakReference img = (WeakReference)cache.get(c);
        if (img != null) {
            Image imag = (Image)img.get();
            if (imag != null) {
                this.image = imag;
                if (cache.size() > 20)
                    cache.remove(cache.keys().nextElement());
                return true;
            }
        }

        if (cache.size() > 20)
            cache.remove(cache.keys().nextElement());
        return false;
    }

    private void applyColor(Canvas c) {
        int newColor = c.getColor();
        if (newColor == color)
            return;

        if (useCachedImage(newColor))
            return;

        // Each pixel keeps its alpha, and only its low 24 bits are replaced with the new colour.
        color = newColor & 0xFFFFFF;
        int[] p = loadPixels();
        for (int i = 0; i < p.length; ++i) {
            p[i] = ((p[i]) & 0xFF000000) | color;
        }
        image = Image.fromPixels(p, width, height);
    }

    void drawChar(Canvas c, char ch, int x, int y) {
        // The caller's clip is saved so it can be restored after clipping to the glyph cell.
        int rx = c.getClipX();
        int ry = c.getClipY();

        int srcWidth = c.getClipWidth();
        int srcHeight = c.getClipHeight();

        int idx = chars.indexOf(ch);
        if (idx > -1) {
            applyColor(c);
            // Clipping to the glyph's advance and the font height hides the neighbouring glyphs of
            // the strip, and the x offset shift puts this glyph's column at x.
            c.clipRect(x, y, advances[idx], height);
            c.drawWith(image, x-xOffsets[idx], y);
        }
        c.setClip(rx, ry, srcWidth, srcHeight);
    }

    /**
     * delta is a signed byte (-128..127); fully transparent pixels stay untouched, and sums are
     * clamped to 0..255, e.g. 200+100 gives 255 and 50-100 gives 0.
     */
    public void adjustAlpha(byte delta)
    {
        int[] pixels = loadPixels();
        for (int i = 0; i < pixels.length; ++i) {
            int alpha = (pixels[i]>>24)&0xFF;
            if (alpha != 0) {
                int newalpha = alpha+delta;
                if (newalpha > 255)
                    newalpha = 255;
                if (newalpha < 0)
                    newalpha = 0;
                // Each non-transparent pixel gets the clamped alpha combined with the current
                // colour in its low bits.
                pixels[i] = (((newalpha<<24)&0xFF000000) | color);
            }
        }
    }

    void drawChars(Canvas c, char[] chas, int offset, int length, int x, int y)
    {
        applyColor(c);
        int rx = c.getClipX();
        int ry = c.getClipY();

        int srcWidth = c.getClipWidth();
        int srcHeight = c.getClipHeight();
        // Skips the whole run when the line's vertical span lies entirely outside the clip.
        if (ry > y+this.getHeight() || ry+srcHeight < y) {
            // dont attempt to draw text if its not in our drawing window
            return;
        }

        char ch;
        for (int i = 0; i < length; ++i) {
            ch = chas[offset+i];
            int idx = chars.indexOf(ch);
            if (idx >= 0) {
                c.clipRect(x, y, advances[idx], height);
                // After clipping to the glyph cell the clip may be empty, in which case the draw
                // is skipped but the pen still advances.
                if (c.getClipWidth() > 0 && c.getClipHeight() > 0)
                    c.drawWith(image, x-xOffsets[idx], y);
                x += advances[idx];
                // Restoring the saved clip makes each glyph's clip start from the caller's clip
                // rather than from the previous glyph cell.
                c.setClip(rx,ry,srcWidth,srcHeight);
            }
        }
    }
}
