/*
 * Holds an image as its encoded bytes and decodes them on demand. resolve() decodes with
 * Image.createImage and keeps the result only through a WeakReference, so the decoded image can be
 * reclaimed and is decoded again on a later call. Drawing, pixel and transform calls pass through
 * to the resolved image, while width and height are stored after the first lookup.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class LazyImage extends Image {

    private byte[] data;
    /**
     * A value of -1 means the size has not been read yet; once set, later calls return it without
     * decoding.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private boolean opaqueCached = false;
    private boolean opaque = false;
    private WeakReference decoded;

    private LazyImage(byte[] bytes) {
        super(null);
        this.data = bytes;
    }

    public static LazyImage wrapBytes(byte[] bytes) {
        return new LazyImage(bytes);
    }

    /**
     * Returns the decoded image if it is still reachable; otherwise decodes the whole byte array
     * again and replaces the weak reference.
     */
    private Image resolve() {
        if (decoded != null) {
            Image dec = (Image) decoded.get();
            if (dec != null) {
                return dec;
            }
        }
        Image real = Image.createImage(data, 0, data.length);
        decoded = new WeakReference(real);
        return real;
    }

    public Image getFrame(int index) {
        return resolve().getFrame(index);
    }

    public Canvas getPalette() {
        return null;
    }

    public int getWidth() {
        if (cachedWidth > -1) {
            return cachedWidth;
        }
        cachedWidth = resolve().getWidth();
        return cachedWidth;
    }

    public int getHeight() {
        if (cachedHeight > -1) {
            return cachedHeight;
        }
        cachedHeight = resolve().getHeight();
        return cachedHeight;
    }

    protected void drawInto(Canvas gr, Object anchor, int x, int y) {
        resolve().drawInto(gr, anchor, x, y);
    }

    void getPixels(int[] pixels, int offset, int x, int y, int width, int height) {
        resolve().getPixels(pixels, offset, x, y, width, height);
    }

    public Image getTile(int trans, int anchor) {
        return resolve().getTile(trans, anchor);
    }

    public Image getScaled(int factor) {
        return resolve().getScaled(factor);
    }

    public Image getMirrored(int flip) {
        return resolve().getMirrored(flip);
    }

    public void setPixel(int index, int rgb) {
        resolve().setPixel(index, rgb);
    }

    public boolean isTransparent() {
        return false;
    }

    public boolean isOpaque() {
        if (opaqueCached) {
            return opaque;
        }
        opaque = resolve().isOpaque();
        return opaque;
    }

}
