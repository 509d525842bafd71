package unnamed;

/**
 * An image kept as one palette index per pixel, drawn row by row through the palette.
 */
public class IndexedImage extends Image {

    private int width;
    private int height;
    private int[] palette;
    private byte[] imageData;
    /** One row of pixels, reused while drawing. */
    protected int[] lineBuffer;

    public IndexedImage(int width, int height, int[] palette, byte[] data) {
        // No native image: size, pixels and drawing come from the index data.
        super(null);
        this.width = width;
        this.height = height;
        this.palette = palette;
        this.imageData = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int[] getPalette() {
        return palette;
    }

    public byte[] getImageData() {
        return imageData;
    }

    /**
     * The index data scaled to the size by picking the nearest source pixel.
     */
    byte[] scaleData(byte[] source, int w, int h) {
        byte[] scaled = new byte[w * h];
        for (int y = 0; y < h; y++) {
            // The data is width * height bytes, row by row; the same nearest pixel pick as in
            // Image.scale.
            int sy = y * height / h;
            for (int x = 0; x < w; x++) {
                scaled[y * w + x] = source[sy * width + x * width / w];
            }
        }
        return scaled;
    }

    public void resize(int w, int h) {
        imageData = scaleData(imageData, w, h);
        width = w;
        height = h;
        // Dropped so the next draw allocates a buffer of the new width.
        lineBuffer = null;
    }

    public Image scale(int w, int h) {
        if (w == width && h == height) {
            return this;
        }
        // The new image shares the palette array with this one.
        return new IndexedImage(w, h, palette, scaleData(imageData, w, h));
    }

    void getPixels(int[] argb, int offset, int x, int y, int w, int h) {
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                // & 0xFF reads the index as 0..255, so a palette can have up to 256 entries.
                argb[offset + j * w + i] = palette[imageData[(y + j) * width + x + i] & 0xFF];
            }
        }
    }

    public boolean isOpaque() {
        // Reports false because palette entries may carry alpha.
        return false;
    }

    protected void drawInto(Canvas g, Object target, int x, int y) {
        // The buffer is reused across draws and grows only when it is too short.
        if (lineBuffer == null || lineBuffer.length < width) {
            lineBuffer = new int[width];
        }
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                lineBuffer[i] = palette[imageData[j * width + i] & 0xFF];
            }
            // One drawPixels call per row, with alpha processed.
            g.drawPixels(lineBuffer, 0, x, y + j, width, 1, true);
        }
    }
}
