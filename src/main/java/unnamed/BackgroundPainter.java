package unnamed;

import geometry.Dimension;
import geometry.Rect;

/**
 * Set of basic background painters for application screens.
 *
 * @see Painter
 */
public class BackgroundPainter implements Painter {

    private final int style;
    private final int colorLight;
    private final int colorDark;
    private Image tileA;
    private Image tileB;

    /**
     * Create a painter for background rendering.
     *
     * @param style background style: 0, 3, 4 or 5
     * @throws IllegalArgumentException If style not defined
     */
    public BackgroundPainter(int style) {
        this.style = style;

        // Style 5 gets the lighter color pair, and styles 0, 3 and 4 share the darker pair. Any
        // other style fails here, so paint never sees an unknown style.
        switch (style) {
            case 5:
                this.colorLight = 0xDDDDDD;
                this.colorDark = 0xCCCCCC;
                break;
            case 0:
            case 3:
            case 4:
                this.colorLight = 0x666666;
                this.colorDark = 0x555555;
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Paint the region with the preset background tile pattern.
     *
     * @param canvas Target canvas
     * @param rect Bounding rectangle
     */
    public void paint(Canvas canvas, Rect rect) {
        switch (style) {
            case 0:
            case 3:
            case 4:
            case 5: {
                Dimension skin = rect.getSize();
                int x = rect.getX();
                int y = rect.getY();
                int height = skin.getHeight();
                int width = skin.getWidth();

                // Tiles are cached and rebuilt only when the height changes, so a width change
                // reuses them. Math.max keeps the image at least one pixel high when the height is
                // 0.
                if ((tileA == null) || (height != tileA.getHeight())) {
                    tileA = Image.create(20, Math.max(1, height));
                    tileA.getCanvas().fill(colorLight, colorDark, 0, 0, 20, height, false);
                    tileB = Image.create(1, tileA.getHeight());
                    tileB.getCanvas().fill(colorLight, colorDark, 0, 0, 1, height, false);
                }

                // wide tiles first, single-pixel tiles for the last 20 pixels
                int tail = width - 20;
                int i = 0;
                // Example: width 50 gives tail 30, so wide tiles go at 0 and 20, then single-pixel
                // tiles at 40 to 49. A width under 20 gives a negative tail, so only single-pixel
                // tiles are drawn.
                while (i < width) {
                    if (i >= tail) {
                        canvas.drawWith(tileB, x + i, y);
                        i++;
                    } else {
                        canvas.drawWith(tileA, x + i, y);
                        i += 20;
                    }
                }
                break;
            }
        }
    }
}
