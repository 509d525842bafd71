package unnamed;

import java.util.Vector;

import app.layout.standard.FlowLayout;
import app.layout.standard.Layout;
import geometry.Dimension;
import ui.skin.SkinPart;

/**
 * A widget that holds other widgets and places them with its Layout. Children paint in its
 * coordinates, shifted by its scroll offset.
 */
public class PaintListener extends Bounds {

    /**
     * Keyed by container, and entries are never removed here. Hashtable rejects null keys and
     * values, so setAnimations needs both arguments non-null.
     */
    private static java.util.Hashtable animations = new java.util.Hashtable();

    private final Vector children = new Vector();
    private Layout layout;
    private boolean bordered = true;
    private boolean spaced;
    private boolean fillWidth;
    private boolean showTitle = true;

    public PaintListener() {
        this(new FlowLayout());
    }

    public PaintListener(Layout layout) {
        this.layout = layout;
    }

    /**
     * The animations kept for the container (screen transitions); null until set.
     */
    static Vector getAnimations(PaintListener c) {
        return c == null ? null : (Vector) animations.get(c);
    }

    static void setAnimations(PaintListener c, Vector list) {
        animations.put(c, list);
    }

    protected String getUIID() {
        return "Container";
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
        setShouldCalcPreferredSize(true);
    }

    public int getComponentCount() {
        return children.size();
    }

    public Bounds getComponent(int index) {
        return (Bounds) children.elementAt(index);
    }

    public void add(Bounds child) {
        insert(children.size(), child);
    }

    public void addItem(Bounds child) {
        add(child);
    }

    /**
     * Adds the child with a constraint the layout keeps (a BorderLayout side).
     */
    public void add(String constraint, Bounds child) {
        layout.addLayoutComponent(constraint, child, this);
        add(child);
    }

    /**
     * A child held by another container is taken out of it first, so it keeps a single parent.
     */
    public void insert(int index, Bounds child) {
        if (child.getPaintListener() != null && child.getPaintListener() != this) {
            child.getPaintListener().removeComponent(child);
        }
        children.insertElementAt(child, index);
        child.setParent(this);
        setShouldCalcPreferredSize(true);
        // Only an initialized container attaches the child now; otherwise attach reaches it when
        // this container is attached.
        if (isInitialized()) {
            child.attach();
        }
    }

    /**
     * Does nothing for a child that is not here. Focus is cleared when it sat on the removed child
     * itself.
     */
    public void removeComponent(Bounds child) {
        if (children.removeElement(child)) {
            layout.removeLayoutComponent(child);
            child.setParent(null);
            Component screen = getScreen();
            if (screen != null && screen.getFocused() == child) {
                screen.setFocused(null);
            }
            child.onDetach();
            setShouldCalcPreferredSize(true);
        }
    }

    public void removeAll() {
        // Removes from the end, so each removal leaves the remaining indices unchanged.
        while (!children.isEmpty()) {
            removeComponent((Bounds) children.lastElement());
        }
    }

    /**
     * Puts the new child in the old one's place, with the old one's constraint.
     */
    public void replace(Bounds oldChild, Bounds newChild) {
        // Does nothing when oldChild is not a child of this container.
        int index = children.indexOf(oldChild);
        if (index < 0) {
            return;
        }
        // Read before removeComponent, which calls removeLayoutComponent for the old child.
        Object constraint = layout.getConstraints(oldChild);
        removeComponent(oldChild);
        if (constraint != null) {
            layout.addLayoutComponent(constraint, newChild, this);
        }
        insert(index, newChild);
        // The new child takes over the old bounds until revalidate lays it out again.
        newChild.setX(oldChild.getX());
        newChild.setY(oldChild.getY());
        newChild.setWidth(oldChild.getWidth());
        newChild.setHeight(oldChild.getHeight());
        revalidate();
    }

    /**
     * Width inside the paddings.
     */
    public int getAvailableWidth() {
        SkinPart s = getStyle();
        // Indexes 1 and 3 are the side paddings, and 0 and 2 the top and bottom. Example: width
        // 100 with paddings 4 and 6 gives 90.
        return getWidth() - s.getPadding(1) - s.getPadding(3);
    }

    public int getAvailableHeight() {
        SkinPart s = getStyle();
        return getHeight() - s.getPadding(0) - s.getPadding(2);
    }

    /**
     * Space kept free at the right (a scroll bar) beside the paddings.
     */
    public int getLeftGap() {
        return 0;
    }

    /**
     * Space kept free at the bottom beside the paddings.
     */
    public int getTopGap() {
        return 0;
    }

    public void setBordered(boolean value) {
        // Passing true only sets the flag; a removed border is not restored.
        bordered = value;
        if (!value) {
            getStyle().setBorder(null);
        }
    }

    public void setSpaced(boolean value) {
        spaced = value;
        // Sets all four paddings to 2, or to 0, which replaces any padding the style had.
        int m = value ? 2 : 0;
        getStyle().setPadding(m, m, m, m);
    }

    public void setFillWidth(boolean value) {
        fillWidth = value;
    }

    public boolean isWidthFlexible() {
        return fillWidth;
    }

    public void setShowTitle(boolean value) {
        showTitle = value;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    protected Dimension calcPreferredSize() {
        return layout.preferredLayoutSize(this);
    }

    /**
     * Same as the preferred size, so a container scrolls over exactly its preferred extent.
     */
    protected Dimension calcScrollSize() {
        return layout.preferredLayoutSize(this);
    }

    /**
     * Lays out the children, then each child container in turn. A scrollable container lays its
     * children out on its preferred size where that is larger than its own.
     */
    public void layoutContainer() {
        // The size is saved and then restored, so enlarging for layout never changes the visible
        // size. Example: height 200, preferred 500, Y-scrollable: children are placed over 500,
        // then the height is back to 200.
        int w = getWidth();
        int h = getHeight();
        if (isScrollableY() && getPreferredHeight() > h) {
            setHeight(getPreferredHeight());
        }
        if (isScrollableX() && getPreferredWidth() > w) {
            setWidth(getPreferredWidth());
        }
        layout.layoutContainer(this);
        setWidth(w);
        setHeight(h);
        // Child containers are laid out after this one, once their own bounds are final; laidOut
        // follows each child's own layout.
        for (int i = 0; i < children.size(); i++) {
            Bounds child = child(i);
            if (child instanceof PaintListener) {
                ((PaintListener) child).layoutContainer();
            }
            child.laidOut();
        }
    }

    public void paint(Canvas g) {
        // Children paint relative to this container, moved by its scroll offset. Example: x 10 and
        // scrollX 30 give moveBy(-20, ...). The shift is undone afterwards so siblings are
        // unaffected.
        int tx = getX() - getScrollX();
        int ty = getY() - getScrollY();
        g.moveBy(tx, ty);
        for (int i = 0; i < children.size(); i++) {
            child(i).paintComponent(g);
        }
        g.moveBy(-tx, -ty);
    }

    /**
     * The deepest visible child under the screen point, or this container.
     */
    public Bounds getComponentAt(int px, int py) {
        // Walks from the last child to the first, since later children paint on top. A nested
        // container returns itself when none of its children is hit.
        for (int i = children.size() - 1; i >= 0; i--) {
            Bounds child = child(i);
            if (child.isVisible() && child.contains(px, py)) {
                if (child instanceof PaintListener) {
                    return ((PaintListener) child).getComponentAt(px, py);
                }
                return child;
            }
        }
        return this;
    }

    void attach() {
        super.attach();
        for (int i = 0; i < children.size(); i++) {
            child(i).attach();
        }
    }

    void onDetach() {
        super.onDetach();
        for (int i = 0; i < children.size(); i++) {
            child(i).onDetach();
        }
    }

    /**
     * Tells this container and every widget in it that their screen is shown (or hidden).
     */
    void showTree(boolean shown) {
        if (shown) {
            onShow();
        } else {
            onHide();
        }
        // Containers recurse; other widgets get onShow or onHide directly.
        for (int i = 0; i < children.size(); i++) {
            Bounds child = child(i);
            if (child instanceof PaintListener) {
                ((PaintListener) child).showTree(shown);
            } else if (shown) {
                child.onShow();
            } else {
                child.onHide();
            }
        }
    }

    /**
     * Lays the children out again and repaints.
     */
    public void refresh() {
        setShouldCalcPreferredSize(true);
        layoutContainer();
        repaint();
    }

    public boolean animate() {
        boolean changed = false;
        // Every child is animated with no early exit, so each one advances even after another
        // reports a change.
        for (int i = 0; i < children.size(); i++) {
            if (child(i).animate()) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Adds the focusable widgets of this container, in order, to the list.
     */
    void collectFocusable(Vector list) {
        for (int i = 0; i < children.size(); i++) {
            Bounds child = child(i);
            // An invisible child is skipped together with everything inside it.
            if (!child.isVisible()) {
                continue;
            }
            // A container comes before its own children, giving depth-first order.
            if (child.isFocusable()) {
                list.addElement(child);
            }
            if (child instanceof PaintListener) {
                ((PaintListener) child).collectFocusable(list);
            }
        }
    }

    private Bounds child(int index) {
        return (Bounds) children.elementAt(index);
    }
}
