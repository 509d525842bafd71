package unnamed;

import anim.Animation;
import geometry.Rect;
import geometry.Dimension;
import ui.skin.Border;
import ui.skin.SkinPart;
import ui.skin.Skins;

/**
 * Base of every widget: its place inside the parent (x, y relative to the parent's origin), its
 * size and preferred size, its style (SkinPart), focus and state flags, scrolling, and the hooks
 * subclasses override to paint, size themselves and take keys and pointer events.
 */
public class Bounds implements Animation {

    /**
     * x and y are relative to the parent's origin. The screen position comes from getAbsoluteX and
     * getAbsoluteY.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    private Dimension preferredSize;
    private boolean preferredSizeSet;
    /**
     * The preferred size is cached and computed again only after setShouldCalcPreferredSize(true).
     */
    private boolean shouldCalcPreferredSize = true;
    private SkinPart style;
    private PaintListener parent;
    private Object owner;
    private boolean focusable;
    private boolean focused;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean pressed;
    private boolean opaque = true;
    private boolean editable;
    private boolean initialized;
    private boolean scrollableX;
    private boolean scrollableY;
    private boolean scrollVisible = true;
    private boolean smoothScrolling;
    private boolean handlesInput;
    private boolean dragActivated;
    private int scrollX;
    private int scrollY;
    private int dragStartX;
    private int dragStartY;
    private Painter painter;
    private String name;

    public Bounds() {
    }

    /* geometry */

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Dimension getSize() {
        return new Dimension(width, height);
    }

    /**
     * The x of this widget on the screen.
     */
    public int getAbsoluteX() {
        int ax = x;
        if (parent != null) {
            // The parent's scroll offset is subtracted. A child at y 50, in a parent at screen y
            // 100 scrolled by 30, ends up at 120.
            ax += parent.getAbsoluteX() - parent.getScrollX();
        }
        return ax;
    }

    public int getAbsoluteY() {
        int ay = y;
        if (parent != null) {
            ay += parent.getAbsoluteY() - parent.getScrollY();
        }
        return ay;
    }

    public boolean contains(int px, int py) {
        int ax = getAbsoluteX();
        int ay = getAbsoluteY();
        // Half-open: the right and bottom edges lie outside the widget.
        return px >= ax && py >= ay && px < ax + width && py < ay + height;
    }

    public Dimension getPreferredSize() {
        // An explicitly set size always wins. Otherwise the size is computed on first use or after
        // invalidation.
        if (!preferredSizeSet && (shouldCalcPreferredSize || preferredSize == null)) {
            shouldCalcPreferredSize = false;
            preferredSize = calcPreferredSize();
        }
        return preferredSize;
    }

    public void setPreferredSize(Dimension size) {
        preferredSize = size;
        // Setting null returns to the computed size.
        preferredSizeSet = size != null;
    }

    public int getPreferredWidth() {
        return getPreferredSize().getWidth();
    }

    public int getPreferredHeight() {
        return getPreferredSize().getHeight();
    }

    /**
     * Size with paddings only; subclasses add their content.
     */
    protected Dimension calcPreferredSize() {
        SkinPart s = getStyle();
        // Width uses paddings 1 and 3, height uses paddings 0 and 2.
        return new Dimension(s.getPadding(1) + s.getPadding(3), s.getPadding(0) + s.getPadding(2));
    }

    /**
     * The size of the scrollable content; for plain widgets their own size.
     */
    protected Dimension calcScrollSize() {
        return getPreferredSize();
    }

    public boolean isWidthFlexible() {
        return false;
    }

    public boolean isHeightFlexible() {
        return false;
    }

    /**
     * The widest the widget may be: the width its parent offers, else the screen's.
     */
    public int getMaxWidth() {
        // A parent with no width yet has not been laid out, so the screen width is used instead.
        if (parent != null && parent.getWidth() > 0) {
            return parent.getAvailableWidth();
        }
        return App.getInstance().getScreenWidth();
    }

    public void setShouldCalcPreferredSize(boolean value) {
        shouldCalcPreferredSize = value;
        // Only invalidation travels up to the parents, so every container above measures itself
        // again.
        if (value && parent != null) {
            parent.setShouldCalcPreferredSize(true);
        }
    }

    /* style */

    protected String getUIID() {
        return "Component";
    }

    public SkinPart getStyle() {
        if (style == null) {
            // The style is looked up by UIID on first use and then cached. A change to getUIID
            // made after that has no effect.
            style = Skins.getInstance().getPart(getUIID());
        }
        return style;
    }

    public void setStyle(SkinPart style) {
        this.style = style;
        // A new style can change the paddings, so the size is measured again.
        setShouldCalcPreferredSize(true);
    }

    public void setColor(int rgb) {
        getStyle().setFgColor(rgb);
    }

    public String getName() {
        return name;
    }

    /* tree */

    public PaintListener getPaintListener() {
        return parent;
    }

    public void setParent(PaintListener parent) {
        this.parent = parent;
    }

    /**
     * Sets the parent container; any other owner (a screen the widget belongs to) is only kept.
     */
    public void setOwner(Object owner) {
        // Screens are kept as owner, never as parent, even though they are PaintListeners.
        if (owner instanceof PaintListener && !(owner instanceof Component)) {
            setParent((PaintListener) owner);
        } else {
            this.owner = owner;
        }
    }

    /**
     * The screen this widget is on, or null when it is on none.
     */
    public Component getScreen() {
        Bounds b = this;
        while (b != null) {
            if (b instanceof Component) {
                return (Component) b;
            }
            // The top widget reaches its screen through the owner it was given.
            if (b.parent == null && b.owner instanceof Component) {
                return (Component) b.owner;
            }
            b = b.parent;
        }
        return null;
    }

    /* state */

    public boolean isFocusable() {
        // A widget that is disabled or hidden is never focusable, whatever the flag says.
        return focusable && enabled && visible;
    }

    public void setFocusable(boolean value) {
        focusable = value;
    }

    public boolean hasFocus() {
        return focused;
    }

    public void setFocus(boolean value) {
        focused = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
        repaint();
    }

    /**
     * Active means focused and enabled: the state widgets paint highlighted.
     */
    public boolean isActive() {
        return focused && enabled;
    }

    public boolean isPressed() {
        return pressed;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public void setOpaque(boolean value) {
        opaque = value;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean value) {
        editable = value;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /* scrolling */

    public void setScrollableX(boolean value) {
        scrollableX = value;
    }

    public void setScrollableY(boolean value) {
        scrollableY = value;
    }

    public boolean isScrollableX() {
        return scrollableX;
    }

    public boolean isScrollableY() {
        return scrollableY;
    }

    public boolean isScrollable() {
        return scrollableX || scrollableY;
    }

    public void setScrollVisible(boolean value) {
        scrollVisible = value;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollX(int value) {
        scrollX = value;
        repaint();
    }

    /**
     * Kept between 0 and the part of the content that does not fit.
     */
    public void setScrollY(int value) {
        // When the content fits, max is zero or negative, so the scroll stays at 0. Content 500
        // high in a view 200 high scrolls from 0 to 300.
        int max = calcScrollSize().getHeight() - height;
        scrollY = Math.max(0, Math.min(value, max));
        repaint();
    }

    /**
     * Scrolls so the rectangle (in the coordinates of the child, or of this widget when the child
     * is null) is shown; then asks the parent the same for this widget.
     */
    public void scrollRectToVisible(Rect rect, Bounds child) {
        int top = rect.getY();
        int h = rect.getSize().getHeight();
        if (child != null && child != this) {
            // Converts the child's rectangle into this widget's content coordinates, which include
            // the current scroll.
            top += child.getAbsoluteY() - getAbsoluteY() + scrollY;
        }
        if (isScrollableY()) {
            // A rectangle taller than the view shows its top.
            if (top < scrollY || h > height) {
                setScrollY(top);
            } else if (top + h > scrollY + height) {
                setScrollY(top + h - height);
            }
        }
        if (parent != null) {
            // Hands the parent the part now in view, in this widget's coordinates, no taller than
            // the view.
            parent.scrollRectToVisible(new Rect(0, top - scrollY, width, Math.min(h, height)), this);
        }
    }

    public void setSmoothScrolling(boolean value) {
        smoothScrolling = value;
    }

    public boolean handlesInput() {
        return handlesInput;
    }

    public void setHandlesInput(boolean value) {
        handlesInput = value;
    }

    public boolean isDragActivated() {
        return dragActivated;
    }

    /**
     * The widget that scrolls when this one is dragged: itself or the nearest scrollable parent.
     */
    public Bounds getScroller() {
        Bounds b = this;
        // Only vertical scrollability counts here.
        while (b != null && !b.isScrollableY()) {
            b = b.parent;
        }
        return b;
    }

    /**
     * Drags the scroller by the movement between the first and the last of the points.
     */
    public void drag(int[] xs, int[] ys) {
        Bounds scroller = getScroller();
        if (scroller != null && ys.length > 1) {
            // Moving the finger up scrolls the content down. Going from y 300 to 280 adds 20 to
            // the scroll.
            scroller.setScrollY(scroller.getScrollY() + ys[0] - ys[ys.length - 1]);
        }
    }

    /* lifecycle */

    /**
     * Draws the widget's content; the background and border are drawn around it.
     */
    public void paint(Canvas g) {
    }

    /**
     * Paints background, content and border, clipped to the widget.
     */
    public void paintComponent(Canvas g) {
        // Hidden or empty widgets draw nothing and leave the clip untouched.
        if (!visible || width <= 0 || height <= 0) {
            return;
        }
        // The clip is saved so it can be restored at the end and the siblings painted with the
        // clip they had.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        paintBackground(g);
        paint(g);
        Border border = getStyle().getBorder();
        if (border != null) {
            border.paintOverlay(g, this);
        }
        if (painter != null) {
            // The painter goes last, over both the content and the border.
            painter.paint(g, new Rect(x, y, width, height));
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Fills the widget with its style's background: its painter, border, image or colour.
     */
    protected void paintBackground(Canvas g) {
        SkinPart s = getStyle();
        // Precedence of the background: a non-Fill painter, then the border, then the image, then
        // the colour.
        if (!(s.getPainter() instanceof SkinPart.Fill)) {
            s.getPainter().paint(g, new Rect(x, y, width, height));
        } else if (s.getBorder() != null) {
            s.getBorder().paint(g, this);
        } else if (s.getImage() != null) {
            g.drawWith(s.getImage().scale(width, height), x, y);
        } else if (opaque && s.getMask() != 0) {
            int color = g.getColor();
            // The selected colour is used only when the widget is both focusable and active.
            g.setColor(isActive() && focusable ? s.getSelectedBgColor() : s.getBgColor());
            // A mask of -1 fills the whole widget; other non-zero masks go to drawMasked, and 0
            // draws no background.
            if (s.getMask() == -1) {
                g.fillRect(x, y, width, height);
            } else {
                g.drawMasked(x, y, width, height, s.getMask());
            }
            g.setColor(color);
        }
    }

    /**
     * A painter drawn over the widget after its content.
     */
    public void setPainter(Painter painter) {
        this.painter = painter;
        repaint();
    }

    /**
     * Asks for a repaint; widgets on no screen (list renderers) ask for none.
     */
    public void repaint() {
        App app = App.getInstance();
        // Widgets on no screen ask for no repaint.
        if (app != null && getScreen() != null) {
            app.repaint(this);
        }
    }

    /**
     * Lays the screen out again after a change of content.
     */
    public void revalidate() {
        setShouldCalcPreferredSize(true);
        Component screen = getScreen();
        if (screen != null) {
            screen.layoutContainer();
        }
        repaint();
    }

    /**
     * Called after the parent gave this widget its place.
     */
    void laidOut() {
    }

    /**
     * Called when the widget joins a shown screen.
     */
    void attach() {
        initialized = true;
    }

    /**
     * Called when the widget leaves its screen.
     */
    void onDetach() {
        initialized = false;
    }

    /**
     * Called when the screen holding the widget becomes the current one.
     */
    protected void onShow() {
    }

    /**
     * Called when the screen holding the widget stops being the current one.
     */
    protected void onHide() {
    }

    void focusGained() {
    }

    void focusLost() {
    }

    void onIconChanged() {
    }

    /**
     * A short text that tells what the widget is.
     */
    protected String describe() {
        return getUIID();
    }

    public boolean animate() {
        return false;
    }

    /* input */

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void pointerPressed(int px, int py) {
        dragStartX = px;
        dragStartY = py;
        dragActivated = false;
    }

    /**
     * A drag scrolls the nearest scrollable widget.
     */
    public void pointerDragged(int px, int py) {
        // Vertical movement must pass 4 pixels before a drag starts, so taps do not scroll. Once a
        // drag has started, every move counts.
        if (Math.abs(py - dragStartY) > 4 || dragActivated) {
            dragActivated = true;
            drag(new int[] {dragStartX, px}, new int[] {dragStartY, py});
            // The start is moved to the current point, so each event scrolls by the movement since
            // the previous one.
            dragStartX = px;
            dragStartY = py;
        }
    }

    public void pointerReleased(int px, int py) {
        dragActivated = false;
    }

    /**
     * The MIDP text box constraints used when the widget's text is edited natively.
     */
    public int getConstraint() {
        return 0;
    }

    /**
     * Takes the text entered in the native editor; widgets that edit text override it.
     */
    void setTextFromEditor(String text) {
    }
}
