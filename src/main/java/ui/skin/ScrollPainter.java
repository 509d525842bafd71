/*
 * Leaves widget drawing and size measurement to subclasses, and paints scroll bars itself from the
 * "Scroll" and "ScrollThumb" parts of the shared Skins instance. The vertical bar lies along the
 * right edge of the bounds and the horizontal bar along the bottom, each as thick as the Scroll
 * part's margins plus padding on the matching sides. The remaining fields are flags and images
 * kept behind getters and setters; of these, only thumbColor is read by the painting code here.
 */
package ui.skin;

import geometry.Rect;
import geometry.Dimension;
import unnamed.AbstractButton;
import unnamed.Bounds;
import unnamed.Canvas;
import unnamed.CheckBoxWidget;
import unnamed.Combiner;
import unnamed.ComboBoxWidget;
import unnamed.Image;
import unnamed.TextLabel;
import unnamed.Painter;
import unnamed.ProgressBar;
import unnamed.RadioButton;
import unnamed.ScrollState;
import unnamed.Table;
import unnamed.TextArea;

/**
 * Base for skin painters: subclasses provide widget drawing and sizes, while scroll bar and
 * background painting reads the "Scroll" and "ScrollThumb" skin parts.
 */
public abstract class ScrollPainter {
    /**
     * Returned by getTrackColor; the bar painting below takes its colours from the skin parts
     * instead.
     */
    private int trackColor = 0x77000000;

    /**
     * Colour that paintBackground picks for bounds that are not active.
     */
    private int thumbColor = 0xCCCCCC;

    private Image upArrow;

    private Image downArrow;

    private Image leftArrow;

    private Image rightArrow;

    private Image thumb;

    private Image thumbPressed;

    private boolean enabled = true;

    private int thickness = 150;

    private boolean pressed;

    private boolean reversed;
    /**
     * Empty by default; subclasses may override these hooks.
     */
    public void measure(Bounds size){

    }
    public void reset(){

    }
    public abstract void drawButton ( Canvas g,  AbstractButton b);
    
     public abstract void drawCheckBox ( Canvas g, CheckBoxWidget b);
    
     public abstract void drawComboBox ( Canvas g,  ComboBoxWidget box);
    
     public abstract void drawLabel ( Canvas g, TextLabel l);

    public abstract void drawList ( Canvas g, Table t);
   
     public abstract void drawRadioButton ( Canvas g,  RadioButton button);
   
     public abstract void drawProgress ( Canvas g,ProgressBar p);
    
    public abstract void drawTextField ( Canvas g, Combiner m);
    public abstract void drawTextFieldCursor ( Canvas g, Combiner m);
    
    public abstract Dimension getButtonSize ( AbstractButton b);

   
    public abstract Dimension getCheckBoxSize ( CheckBoxWidget b);
    
    public abstract Dimension getLabelSize ( TextLabel l);

    public abstract Dimension getListSize ( Table l); 
    public abstract Dimension getRadioButtonSize ( RadioButton l); 
    public abstract Dimension getProgressSize ( ProgressBar l,boolean v); 
    public abstract Dimension getTextFieldSize ( Combiner l); 
    public abstract Dimension getComboBoxSize ( ComboBoxWidget l); 

    /**
     * Paints a multi-line text area.
     */
    public abstract void drawTextArea(Canvas g, TextArea ta);

    /**
     * Size of a text area: its preferred size, or with pref false the size of all its lines.
     */
    public abstract Dimension getTextAreaSize(TextArea ta, boolean pref);

    public abstract boolean isDefaultSmoothScrolling();
    /**
     * The bar is placed getHorizontalInset pixels in from the right edge, with that same width,
     * and is then shrunk by the Scroll part's margins for the track and by the ScrollThumb margins
     * for the thumb. The first proportion positions the thumb and the second sizes it.
     */
    public void paintScrollBar(Canvas g, Bounds r, float scrollProportionX, float scrollProportionY) {
        int x = r.getX() + r.getWidth() - getHorizontalInset();
        int y = r.getY() ;
        int height = r.getHeight();
        SkinPart scrollPart = Skins.getInstance().getPart("Scroll");
        SkinPart thumbPart = Skins.getInstance().getPart("ScrollThumb");
        g.setColor(scrollPart.getSelectedBgColor());
        int width = getHorizontalInset();
        // Margin sides follow the order noted at getHorizontalInset: 1 left and 3 right narrow the
        // bar, and 0 top and 2 bottom shorten it.
        int padl = scrollPart.getMargin(1);
        int padt = scrollPart.getMargin(0);
        x += padl;
        width -= padl +
                scrollPart.getMargin(3);
        y += padt ;
        height -= padt +
                scrollPart.getMargin(2);

        if (scrollPart.getImage() != null) {
            drawSkinPart(g, scrollPart, x, y,
                    width, height);
        } else {
                // drawMasked runs with the selected background colour already set, and the part's
                // mask is passed to it.
                g.drawMasked( x, y,
                        width, height, scrollPart.getMask());

            
            g.setColor(scrollPart.getBgColor());

            // The track is inset by one pixel at top and bottom and rounded with arcs of 10.
            g.fillRoundRect( x, y + 1, width, height  - 2, 10, 10);
        }
        padl = thumbPart.getMargin(1);
        padt = thumbPart.getMargin(0);

        x += padl;
        width -= padl +
                thumbPart.getMargin(3);
        y += padt;
        height -= padt +
                thumbPart.getMargin(2);
        // Both values are truncated: with a height of 200, a first proportion of 0.25 and a second
        // of 0.1, the thumb starts 50 pixels down and is 20 pixels tall.
        int jy = (int) ((float) height * scrollProportionX);
        height = (int) (scrollProportionY * (float) height);
        if (thumbPart.getImage() != null) {
            drawSkinPart(g, thumbPart, x, y + jy, width,
                    height);
        } else {
            g.setColor(thumbPart.getSelectedBgColor());
            g.fillRoundRect( x, y + jy, width, height, 10, 10);
        }
    }

    private void drawSkinPart(Canvas g, SkinPart part, int x, int y, int width, int height) {
        // A zero size returns early, and an image with no width or height draws nothing: the
        // tiling loop below would not terminate for it.
        if (width == 0 || height == 0) {
            return;
        }
        Image t = part.getImage();
        if (t != null && t.getWidth() > 0 && t.getHeight() > 0) {
            // An untiled part is stretched to the area once; a tiled one is repeated from x,y,
            // and the last copies can overrun width and height.
            if (!part.isTiled()) {
                if (t.getWidth() != width
                        || t.getHeight() != height) {
                    t = t.scale( width, height);
                }
                g.drawWith(t, x, y);
            } else {
                int twidth = t.getWidth();
                int theight = t.getHeight();
                for (int tx = 0; tx < width; tx+=twidth) {
                    for (int ty = 0; ty < height; ty+=theight) {
                        g.drawWith(t, x + tx, y + ty);
                    }
                }
            }
        }
    }

    /**
     * Horizontal counterpart along the bottom edge, without applying margins. prx places the thumb
     * and pry sizes it, as fractions of the full width: a width of 300 with 0.5 and 0.2 gives a
     * 60-pixel thumb at x+150. A part with a painter gets the strip as a Rect; otherwise
     * drawMasked is used.
     */
    public void paintHorizontalBar(Canvas g, Bounds r, float prx, float pry) {
        int x = r.getX();
        int y = r.getY() + r.getHeight() -
                getVerticalInset();
        int width = r.getWidth();

        SkinPart scrollPart = Skins.getInstance().getPart("Scroll");
        g.setColor(scrollPart.getSelectedBgColor());
        int hThickness = getVerticalInset();
        Painter painter = scrollPart.getPainter();
        if (painter != null) {
            painter.paint(g, new Rect(x, y,
                                    width, hThickness));
        } else {
            g.drawMasked(x, y,
                    width, hThickness, scrollPart.getMask());
        }

        g.setColor(scrollPart.getBgColor());
        // The track is inset by one pixel at left and right.
        g.fillRoundRect( x + 1, y, width - 2, hThickness, 10, 10);
        g.setColor(Skins.getInstance().getPart("ScrollThumb").getSelectedBgColor());
        g.fillRoundRect( x + (int) ((float) width * prx), y,
                ((int) (pry * (float) width)), hThickness, 10, 10);
    }

    /**
     * Only chooses the canvas colour and draws nothing: active bounds get the part's selected
     * background colour, and inactive bounds get thumbColor.
     */
    public void paintBackground(Canvas g, Bounds size) {
        SkinPart part = size.getStyle();
        g.setColor(part.getBgColor());
        if (size.isActive()) {
            if (size.isPressed() && size.hasFocus()) {
                g.setColor(part.getSelectedBgColor());
            } else {
                g.setColor(part.getSelectedBgColor());
            }
        } else {
            g.setColor(thumbColor);
        }
    }
  
   

    /**
     * Setting "_58": the soft keys swap sides.
     */
    public void setScheme(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public void setPressed(boolean b) {
        pressed = b;
    }

    /**
     * Returns the array itself, so changes by the caller show here, and setThumbFrames writes into
     * the same three slots.
     */
    public Image[] getThumbFrames() {
        return thumbFrames;
    }

    public void setThumbFrames(Image a, Image b, Image c) {
        thumbFrames[ 0] = a;
        thumbFrames[ 1] = b;
        thumbFrames[ 2] = c;
    }
    // inset and padding sides: 0 top, 1 left, 2 bottom, 3 right
     public int getHorizontalInset(){
        SkinPart part=Skins.getInstance().getPart("Scroll");
        return part.getMargin(1)+
                part.getMargin(3)+
                part.getPadding(1)+
                part.getPadding(3);
    }
    /**
     * Sum of the Scroll part's top and bottom margins and paddings; paintHorizontalBar uses it as
     * the bar height and as its distance from the bottom edge.
     */
    public int getVerticalInset(){
        SkinPart part=Skins.getInstance().getPart("Scroll");
        return part.getMargin(0)+
                part.getMargin(2)+
                part.getPadding(0)+
                part.getPadding(2);
    }
    public Image getUpArrow() {
        return upArrow;
    }

    public Image getDownArrow() {
        return downArrow;
    }

    public Image getLeftArrow() {
        return leftArrow;
    }

    public Image getRightArrow() {
        return rightArrow;
    }

    public Image getThumb() {
        return thumb;
    }

    public Image getThumbPressed() {
        return thumbPressed;
    }

    public int getTrackColor() {
        return trackColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getThickness() {
        return thickness;
    }

    public boolean isPressed() {
        return pressed;
    }

    private Image thumbFrames[] = new Image[ 3];

    public ScrollState getState() {
        return state;
    }

    private ScrollState state;
}
