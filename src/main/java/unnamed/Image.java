package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.game.Sprite;

/**
 * Image over a native MIDP image. Mutable images made by create() can be drawn on through
 * getCanvas(); images made from pixels keep their alpha channel.
 */
public class Image {

    private javax.microedition.lcdui.Image image;
    /**
     * Set only by create(); images loaded from resources, bytes or pixels report false.
     */
    private boolean opaque;

    public Image(Object nativeImage) {
        this.image = (javax.microedition.lcdui.Image) nativeImage;
    }

    /**
     * Loads a PNG resource of the application's jar.
     */
    public static Image load(String resource) throws IOException {
        InputStream in = Image.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException(resource + " not found");
        }
        // The stream is closed even when decoding throws.
        try {
            return new Image(javax.microedition.lcdui.Image.createImage(in));
        } finally {
            in.close();
        }
    }

    public static Image create(int width, int height) {
        Image img = new Image(javax.microedition.lcdui.Image.createImage(width, height));
        // A MIDP mutable image has no transparency, so it counts as opaque.
        img.opaque = true;
        return img;
    }

    /**
     * A mutable image filled with the background colour.
     */
    public static Image create(int width, int height, int bgColor) {
        Image img = create(width, height);
        javax.microedition.lcdui.Graphics g = img.image.getGraphics();
        g.setColor(bgColor);
        g.fillRect(0, 0, width, height);
        return img;
    }

    public static Image createImage(byte[] data, int offset, int length) {
        return new Image(javax.microedition.lcdui.Image.createImage(data, offset, length));
    }

    public static Image fromPixels(int[] argb, int width, int height) {
        // true keeps the alpha byte of each ARGB value.
        return new Image(javax.microedition.lcdui.Image.createRGBImage(argb, width, height, true));
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * A canvas drawing on this image; only mutable images (create) can be drawn on.
     */
    public Canvas getCanvas() {
        return new Canvas(image.getGraphics());
    }

    public int[] getPixels() {
        // One int per pixel: a 100 x 80 image takes 8000.
        int[] argb = new int[getWidth() * getHeight()];
        getPixels(argb, 0, 0, 0, getWidth(), getHeight());
        return argb;
    }

    /**
     * Copies the pixels of the area at x, y into argb from offset, one row of width per line.
     */
    void getPixels(int[] argb, int offset, int x, int y, int width, int height) {
        // The scan length equals the width, so rows are packed with no gap between them.
        image.getRGB(argb, offset, width, x, y, width, height);
    }

    public void setPixel(int index, int rgb) {
        // Every call copies all pixels and builds a new native image from them.
        int[] argb = getPixels();
        argb[index] = rgb;
        image = javax.microedition.lcdui.Image.createRGBImage(argb, getWidth(), getHeight(), true);
    }

    public Image scale(int width, int height) {
        int w = getWidth();
        int h = getHeight();
        if (w == width && h == height) {
            return this;
        }
        int[] src = getPixels();
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Nearest neighbour: source row y * h / height, so h = 100 scaled to 50 takes rows 0,
            // 2, 4 and so on.
            int sy = y * h / height;
            for (int x = 0; x < width; x++) {
                dst[y * width + x] = src[sy * w + x * w / width];
            }
        }
        return fromPixels(dst, width, height);
    }

    /**
     * Scaled to the percentage of its size.
     */
    public Image getScaled(int percent) {
        // The percentage applies to each side, so 120 x 80 at 50 gives 60 x 40. Each side is at
        // least 1 pixel.
        return scale(Math.max(1, getWidth() * percent / 100), Math.max(1, getHeight() * percent / 100));
    }

    /**
     * Turned clockwise by 90, 180 or 270 degrees.
     */
    public Image rotate(int degrees) {
        int t = Sprite.TRANS_NONE;
        // Normalised into 0..359, so -90 acts as 270 and 450 as 90. An angle that is not a
        // multiple of 90 returns this image unchanged.
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                t = Sprite.TRANS_ROT90;
                break;
            case 180:
                t = Sprite.TRANS_ROT180;
                break;
            case 270:
                t = Sprite.TRANS_ROT270;
                break;
            default:
                return this;
        }
        return getTile(t, 0);
    }

    /**
     * The whole image under a Sprite transform.
     */
    public Image getTile(int transform, int anchor) {
        // Copies the whole area under the transform; for 90 and 270 degrees width and height swap.
        return new Image(javax.microedition.lcdui.Image.createImage(image, 0, 0, getWidth(), getHeight(), transform));
    }

    public Image getMirrored(int flip) {
        // Any non-zero flip mirrors left to right.
        return getTile(flip != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, 0);
    }

    /**
     * A still image: every frame index gives the image itself.
     */
    public Image getFrame(int index) {
        return this;
    }

    public boolean isAnimated() {
        return false;
    }

    public boolean isOpaque() {
        return opaque;
    }

    void draw(Canvas g, Object target, int x, int y) {
        // Drawing goes through paintFrame and then drawInto, so a subclass can replace either
        // step.
        paintFrame(g, target, x, y);
    }

    protected void drawInto(Canvas g, Object target, int x, int y) {
        g.drawImage(image, x, y);
    }

    protected void paintFrame(Canvas g, Object target, int x, int y) {
        drawInto(g, target, x, y);
    }
}
