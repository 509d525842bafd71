/*
 * A one-column table that draws items as icon-and-label rows, or in multi-select mode as checkbox
 * rows, and turns touch and key input into select or back events for one listener. The constructor
 * builds two reusable row containers and an empty-list label. getCellRenderer refills and returns
 * one of these for each cell, so a returned container is valid only until the next call. Pointer
 * handlers record the pressed row, the scroll distance and the starting x position. Release, long
 * press and fire-key handling compare these values to choose between the back action, the select
 * action and the base cancel.
 */
package unnamed;

import app.layout.standard.BoxLayout;
import model.ListModel;

import ui.skin.SkinPart;

import event.UiEvent;
import event.EventHandler;

public class RadioGroupPanel extends Table implements ScrollState, ActionSource {

    /**
     * Row container for single-select, Button and plain-object cells, holding only leftLabel.
     */
    private final PaintListener mainItems = new PaintListener(new BoxLayout(1));
    private final PaintListener selectionItems = new PaintListener(new BoxLayout(1));

    /**
     * Checkbox drawn in multi-select rows; only its selected state changes from cell to cell.
     */
    private final CheckBoxWidget headerBuilder = new CheckBoxWidget();
    private final WideComponent leftLabel = new WideComponent();
    private final WideComponent rightLabel = new WideComponent();
    private final WideComponent emptyLabel = new WideComponent();
    private boolean multiSelect = false;

    /**
     * Set only by a key-down that was actually processed, so onKeyUp ignores key-ups whose
     * key-down was skipped.
     */
    private boolean keyDownFired = false;

    private boolean selectInhibited = false;
    private Button selectAction;
    private Button backAction;
    private EventHandler listener;

    /**
     * Cleared on key-down and set when onKeyAction sees game action 8. When it is set, the
     * matching key-up does not also send the back action.
     */
    private boolean keyActionHandled = false;
    /**
     * Set by a long press so that the release ending that gesture fires nothing.
     */
    private boolean touchHeld = false;
    private int lastIndex = -1;
    private int lastX, lastY;
    /**
     * Total absolute scroll movement since the last press. A value of 20 or more marks the gesture
     * as a drag rather than a tap.
     */
    private int scrollDistance = 0;
    private int startX;

    public RadioGroupPanel(Image img) {
        leftLabel.setFocusable(true);
        rightLabel.setFocusable(true);
        emptyLabel.setFocusable(true);

        mainItems.setFocusable(true);
        selectionItems.setFocusable(true);

        leftLabel.getStyle().setRenderer(TextRenderer.getDefault());
        rightLabel.getStyle().setRenderer(TextRenderer.getDefault());
        emptyLabel.getStyle().setRenderer(TextRenderer.getDefault());

        // minimal hack to color checkbox in skin
        SkinPart skin = new SkinPart();
        // Foreground and background are both set to the default text colour.
        skin.setFgColor(TextRenderer.getDefault().getColor());
        skin.setBgColor(TextRenderer.getDefault().getColor());
        headerBuilder.setStyle(skin);
        headerBuilder.setOpaque(false);

        mainItems.add(leftLabel);
        leftLabel.getStyle().setAlignment(0);
        mainItems.getStyle().setAlignment(0);

        // both hidden
        mainItems.setVisible(false);
        leftLabel.setVisible(false);

        selectionItems.add(headerBuilder);
        selectionItems.add(rightLabel);
        headerBuilder.getStyle().setAlignment(0);
        rightLabel.getStyle().setAlignment(0);
        selectionItems.getStyle().setAlignment(0);

        // both hidden
        rightLabel.setVisible(false);
        selectionItems.setVisible(false);

        emptyLabel.setVisible(false);
        emptyLabel.getStyle().setBorder(new RoundedBorder(this, null));

        // The cast selects the Border overload of setBorder for the null argument.
        getStyle().setBorder((ui.skin.Border) null);
        getStyle().setEventHandler(new TouchListener(this, null));

        setScrollState(this);
        setColumns(1);

        TreeNode item = new NamedItem("xxx", img);
        setRoot(item);
        getModel().addListener(this);
        // Calls the superclass directly, because this class overrides setReadOnly with an empty
        // method; the table therefore stays editable whatever callers request later.
        super.setReadOnly(false);
        super.setAutoScroll(!AppContext.getBoolean("_68"));
    }

    /**
     * Deliberately ignores all calls so that read-only mode can never be switched on.
     */
    public void setReadOnly(boolean o) {
    }

    public int getVisibleRowCount() {
        // Integer half of the base count; for example, 7 visible rows in the base table are
        // reported as 3.
        return super.getVisibleRowCount() / 2;
    }

    public boolean isScrollable() {
        return false;
    }

    /**
     * Switching mode, in either direction, clears every item's marked flag, so earlier picks are
     * lost.
     */
    public void setMultiSelectMode(boolean b) {
        // Every item's marked flag is cleared on any call, even when the mode does not change.
        multiSelect = b;
        int n = getItemCount();
        ListModel mdl = getModel();
        for (int i = 0; i < n; ++i) {
            ((TreeNode) mdl.get(i)).setMarked(false);
        }
    }

    /**
     * In multi-select mode this returns every marked item in model order. Otherwise it returns an
     * array of zero or one element, never null.
     */
    public TreeNode[] getSelectedItems() {
        if (multiSelect) {
            int n = getItemCount();
            ListModel mdl = getModel();
            ObjectList v = new ObjectList();
            for (int i = 0; i < n; ++i) {
                if (((TreeNode) mdl.get(i)).isMarked()) {
                    v.add(mdl.get(i));
                }
            }
            TreeNode[] res = new TreeNode[v.size()];
            v.toArray(res);
            return res;
        } else {
            Object sel = getSelectedItem();
            return sel == null ? new TreeNode[0] : new TreeNode[]{(TreeNode)sel};
        }
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public Bounds getCellRenderer(Table table, Object item, int cx, boolean selected) {
        // A null table or item yields a row with the text "null" instead of an exception.
        if (table != null && item != null) {
            if (item instanceof Button) {
                Button b = (Button)item;
                leftLabel.setText(b.hasText() ? b.getLabel() : "");
                leftLabel.setIcon(b.hasIcon() ? b.getIcon() : null);
                return mainItems;
            } else {
                if (!(item instanceof TreeNode)) {
                    leftLabel.setText(item.toString());
                    leftLabel.setIcon((Image)null);
                    return mainItems;
                } else {
                    String lbl = ((TreeNode)item).getLabel();
                    // A TreeNode's data is cast to Image, so it must be an Image or null, or a
                    // ClassCastException follows.
                    Object icon = ((TreeNode)item).getData();
                    boolean selectMode = ((TreeNode)item).isMarked();
                    if (multiSelect) {
                        headerBuilder.setSelected(selectMode);
                        rightLabel.setIcon((Image)icon);
                        rightLabel.setText(lbl);
                        return selectionItems;
                    } else {
                        leftLabel.setIcon((Image)icon);
                        leftLabel.setText(lbl);
                        return mainItems;
                    }
                }
            }
        } else {
            leftLabel.setText("null");
            return mainItems;
        }
    }

    /**
     * Only the first pointer is used; both coordinate arrays must be non-empty.
     */
    public void onMultiplePointers(int[] xa, int[] ya) {
        if (xa.length > 0 && ya.length > 0) {
            int idx = rowAt(xa[0], ya[0]);
            if (idx >= 0 && idx < getItemCount()) {
                setSelectedIndex(idx);
            }
        }
    }

    public Bounds getEmptyRenderer(Table table) {
        return emptyLabel;
    }

    public EventHandler getListener() {
        return listener;
    }

    public void setListener(EventHandler i) {
        listener = i;
    }

    public Button getSelectAction() {
        return selectAction;
    }

    public void setSelectAction(Button sa) {
        selectAction = sa;
    }

    public Button getBackAction() {
        return backAction;
    }

    public void setBackAction(Button ba) {
        backAction = ba;
    }

    public void onPointerDown(int x, int y) {
    }

    /**
     * Each press resets the gesture state and immediately selects the row under the finger, if
     * there is one.
     */
    public void onPointerPressed(int x, int y) {
        touchHeld = false;
        scrollDistance = 0;
        int idx = rowAt(x, y);
        if (idx >= 0 && idx < getItemCount()) {
            setSelectedIndex(idx);
        }
        lastX = x;
        lastY = y;
        startX = x;
        lastIndex = idx;
        super.onPointerPressed(x, y);
    }

    /**
     * The difference is taken before super applies the new offset; for example, moving from offset
     * 40 to 55 adds 15.
     */
    protected void onScrollDelta(int y) {
        int oldOfs = getScrollOffset();
        int diff = Math.abs(oldOfs - y);
        super.onScrollDelta(y);
        scrollDistance += diff;
    }

    public void onPointerDragged(int x, int y) {
        super.onPointerDragged(x, y);
        lastX = x;
        lastY = y;
    }

    public void onPointerReleased(int x, int y) {
        super.onPointerReleased(x, y);
        lastX = x;
        lastY = y;

        // check for swipe motion
        boolean swipe = Math.abs(startX - x) < 80;
        // A tap counts only if the release lands on the pressed row, that row is in range, and
        // scrolling stayed under 20.
        boolean ok = lastIndex == rowAt(lastX, lastY) && lastIndex >= 0 && lastIndex < getItemCount() && scrollDistance < 20;
        // A release outside any row ends the gesture with no action.
        if (super.rowAt(x, y) < 0) {
            return;
        }
        boolean dismissed = false;
        Component screen = getScreen();
        // Only AuthDialog screens can report dismissal; on any other screen dismissed stays false.
        if (screen instanceof AuthDialog) {
            dismissed = ((AuthDialog)screen).isDismissed();
        }

        // A short tap with no long press sends backAction to the listener, or falls back to the
        // base cancel when either of them is missing.
        if (!touchHeld && !dismissed && ok && swipe) {
            if (listener != null && backAction != null) {
                listener.handle(new UiEvent(backAction));
            } else {
                super.onCancel();
            }
        }
    }

    protected void onKeyAction(int n) {
        super.onKeyAction(n);
        if (App.getInstance().getGameAction(n) == 8) {
            keyActionHandled = true;
            if (selectAction != null && listener != null) {
                listener.handle(new UiEvent(selectAction));
            }
        }
    }

    /**
     * Empty override; the base cancel runs only through the explicit super.onCancel calls on
     * release and key-up.
     */
    protected void onCancel() {
    }

    protected void onLongPress() {
        super.onLongPress();
        touchHeld = true;
        // Uses the same tap test as release, so a long press after scrolling 20 or more selects
        // nothing.
        boolean ok = lastIndex == rowAt(lastX, lastY) && lastIndex >= 0 && lastIndex < getItemCount() && scrollDistance < 20;
        if (ok && selectAction != null && listener != null) {
            listener.handle(new UiEvent(selectAction));
        }
    }

    public void handleKeyEvent(int key) {
        int n = App.getInstance().getGameAction(key);
        // When the panel is interactive, only game actions 6, 1, 2 and 5 are replayed as a
        // key-down followed by a key-up.
        if (this.isInteractive() && (n == 6 || n == 1 || n == 2 || n == 5)) {
            this.onKeyDown(key);
            this.onKeyUp(key);
        }
    }

    public void onKeyDown(int key) {
        // A key-down that arrives during dispatch is dropped without setting keyDownFired, so its
        // key-up is dropped too.
        if (isDispatching()) {
            return;
        } else {
            super.onKeyDown(key);
            keyDownFired = true;
            keyActionHandled = false;
        }
    }

    public void onKeyUp(int key) {
        if (!keyDownFired) {
            return;
        } else {
            keyDownFired = false;
            super.onKeyUp(key);
            // A game-action-8 release that onKeyAction did not handle becomes a back action, or
            // the base cancel when no listener or back action is set.
            if (App.getInstance().getGameAction(key) == 8) {
                if (!keyActionHandled) {
                    if (listener != null && backAction != null) {
                        listener.handle(new UiEvent(backAction));
                    } else {
                        super.onCancel();
                    }
                }
            }
        }
    }

    static boolean isSelectInhibited(RadioGroupPanel panel) {
        return panel.selectInhibited;
    }

}
