/*
 * Paints a rounded border for a RadioGroupPanel: the background is rendered once into a cached
 * image and redrawn from it, with its two colours swapped by the owner's select-inhibit state, and
 * paintOverlay draws an outline on top.
 */
package unnamed;

import ui.skin.Border;

class RoundedBorder extends Border {

    private Image cachedImage;
    private int arcWidth;
    private int arcHeight;
    private int borderColor;
    private final RadioGroupPanel owner;

    /**
     * Ignores its second argument.
     */
    RoundedBorder(RadioGroupPanel owner, Object unused) {
        this(owner);
    }

    private RoundedBorder(RadioGroupPanel owner) {
        this.owner = owner;
        arcWidth = 10;
        arcHeight = 10;
        // The outline colour is fixed here at construction, while the background reads the owner's
        // state again each time the image is rebuilt.
        borderColor = RadioGroupPanel.isSelectInhibited(this.owner) ? 0xDDDDDD : 0xEDECEC;
    }

    public void paint(Canvas gc, Bounds bounds) {
        int x = bounds.getX();
        int y = bounds.getY();
        int height = bounds.getHeight();
        int width = bounds.getWidth();
        // the background is rendered once and reused until the size changes
        if (cachedImage == null ||
                cachedImage.getWidth() != width ||
                cachedImage.getHeight() != height) {
            // The image is filled with one colour and a round rectangle of the other is painted
            // over it, so only the corners keep the fill colour.
            cachedImage = Image.create(width, height, RadioGroupPanel.isSelectInhibited(owner) ? 0xDDDDDD : 0xEDECEC);
            Canvas canvas = cachedImage.getCanvas();
            canvas.setColor(RadioGroupPanel.isSelectInhibited(owner) ? 0xEDECEC : 0xDDDDDD);
            canvas.fillRoundRect(0, 0, width, height, arcWidth, arcHeight);
        }
        gc.drawImage(cachedImage, x, y);
    }

    public boolean isComplex() {
        return true;
    }

    public void paintOverlay(Canvas gc, Bounds bounds) {
        // The previous colour is restored, so painting done after the overlay is unaffected.
        int oldColor = gc.getColor();
        gc.setColor(borderColor);
        gc.drawRoundRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), arcWidth, arcHeight);
        gc.setColor(oldColor);
    }
}
