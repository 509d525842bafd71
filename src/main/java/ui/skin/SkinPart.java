package ui.skin;

import event.EventHandler;
import geometry.Rect;
import unnamed.Canvas;
import unnamed.Image;
import unnamed.Painter;
import unnamed.TextRenderer;

/**
 * Style of one part of the screen: colours, font, background image, opacity, border, margins and
 * paddings. Sides are indexed 0 top, 1 left, 2 bottom, 3 right.
 */
public class SkinPart {

    private int fgColor = 0x000000;
    private int bgColor = 0xFFFFFF;
    private int selectedFgColor = 0xFFFFFF;
    private int selectedBgColor = 0x3366CC;
    private TextRenderer font;
    private Image image;
    private boolean tiled;
    private byte mask = (byte) -1;
    private Border border;
    private Painter painter;
    private Fill fill;
    private int alignment;
    private int[] margin = new int[] {1, 1, 1, 1};
    private int[] padding = new int[] {1, 1, 1, 1};
    private EventHandler eventHandler;
    private boolean highlightUnfocused;

    public SkinPart() {
    }

    public SkinPart(SkinPart other) {
        inherit(other);
    }

    /**
     * Copies every setting of the other part.
     */
    public void inherit(SkinPart other) {
        if (other == null) {
            return;
        }
        fgColor = other.fgColor;
        bgColor = other.bgColor;
        selectedFgColor = other.selectedFgColor;
        selectedBgColor = other.selectedBgColor;
        font = other.font;
        image = other.image;
        tiled = other.tiled;
        mask = other.mask;
        border = other.border;
        // A Fill paints from the part it was made for, so copying one would paint with the other
        // part's settings. Leaving it null lets getPainter build a Fill for this part.
        painter = other.painter instanceof Fill ? null : other.painter;
        alignment = other.alignment;
        // Margins and paddings are cloned so either part can change its sides alone. Font, image,
        // border and painter stay shared. The event handler is not copied.
        margin = (int[]) other.margin.clone();
        padding = (int[]) other.padding.clone();
        highlightUnfocused = other.highlightUnfocused;
    }

    public int getMargin(int side) {
        return margin[side];
    }

    public int getPadding(int side) {
        return padding[side];
    }

    /**
     * The arguments come in the order top, bottom, left, right, but storage is indexed top, left,
     * bottom, right. For example, setMargin(1, 2, 3, 4) stores {1, 3, 2, 4}.
     */
    public void setMargin(int top, int bottom, int left, int right) {
        margin[0] = top;
        margin[2] = bottom;
        margin[1] = left;
        margin[3] = right;
    }

    public void setPadding(int top, int bottom, int left, int right) {
        padding[0] = top;
        padding[2] = bottom;
        padding[1] = left;
        padding[3] = right;
    }

    public TextRenderer getFont() {
        // A part without a font follows whatever the default is at the time of the call.
        return font != null ? font : TextRenderer.getDefault();
    }

    public void setRenderer(TextRenderer font) {
        this.font = font;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int c) {
        bgColor = c;
    }

    public int getFgColor() {
        return fgColor;
    }

    public void setFgColor(int c) {
        fgColor = c;
    }

    public int getSelectedBgColor() {
        return selectedBgColor;
    }

    public void setSelectedBgColor(int c) {
        selectedBgColor = c;
    }

    public int getSelectedFgColor() {
        return selectedFgColor;
    }

    public void setSelectedFgColor(int c) {
        selectedFgColor = c;
    }

    /**
     * Returns foreground, background, selected foreground and selected background.
     */
    public int[] getColors() {
        // Each call returns a new array, so a caller changing it does not change the part.
        return new int[] {fgColor, bgColor, selectedFgColor, selectedBgColor};
    }

    public void setColors(int[] colors) {
        // The array needs at least four entries, in the order of getColors.
        setColors(colors[0], colors[1], colors[2], colors[3]);
    }

    public void setColors(int fg, int bg, int selectedFg, int selectedBg) {
        fgColor = fg;
        bgColor = bg;
        selectedFgColor = selectedFg;
        selectedBgColor = selectedBg;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image, boolean tiled) {
        this.image = image;
        this.tiled = tiled;
    }

    public void setBackgroundImage(Image image) {
        setImage(image, false);
    }

    public boolean isTiled() {
        return tiled;
    }

    public boolean isStretched() {
        return image != null && !tiled;
    }

    /**
     * Background alpha: -1 (0xFF) opaque, 0 transparent.
     */
    public byte getMask() {
        return mask;
    }

    public void setOpacity(int alpha) {
        // Only the low 8 bits are kept: 255 becomes -1 (opaque), 128 becomes -128, and 256 becomes
        // 0 (transparent).
        mask = (byte) alpha;
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    /**
     * The background painter; a part without one set gets a Fill of its own.
     */
    public Painter getPainter() {
        if (painter != null) {
            return painter;
        }
        // The Fill is created once and reused. It reads the part's fields at paint time, so later
        // setters take effect without a new Fill.
        if (fill == null) {
            fill = new Fill(this);
        }
        return fill;
    }

    public void setPainter(Painter painter) {
        this.painter = painter;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(EventHandler handler) {
        this.eventHandler = handler;
    }

    public void setHighlightUnfocused(boolean value) {
        highlightUnfocused = value;
    }

    /**
     * The painter of a part that has none set: fills the area with the part's background image,
     * else its background colour at its opacity.
     */
    public static class Fill implements Painter {
        private final SkinPart part;

        Fill(SkinPart part) {
            this.part = part;
        }

        public void paint(Canvas g, Rect rect) {
            int w = rect.getSize().getWidth();
            int h = rect.getSize().getHeight();
            if (part.image != null) {
                // The image is scaled to the whole area.
                g.drawImage(part.image.scale(w, h), rect.getX(), rect.getY());
            } else if (part.mask != 0) {
                // The colour is restored so later drawing on the same Canvas keeps its colour.
                int old = g.getColor();
                g.setColor(part.bgColor);
                // -1 draws a plain fill, any other nonzero alpha goes through drawMasked, and 0
                // draws nothing.
                if (part.mask == -1) {
                    g.fillRect(rect.getX(), rect.getY(), w, h);
                } else {
                    g.drawMasked(rect.getX(), rect.getY(), w, h, part.mask);
                }
                g.setColor(old);
            }
        }
    }
}
