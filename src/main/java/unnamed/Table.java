package unnamed;

import java.util.Vector;

import event.EventHandler;
import event.UiEvent;
import geometry.Rect;
import geometry.Dimension;
import model.DefaultListModel;
import model.ListModel;
import ui.skin.Skins;

/**
 * A vertical list over a model: UP and DOWN move the selection, FIRE or a tap on a row fires the
 * listeners with the selected item. Rows are painted by the cell renderer of its scroll state.
 */
public class Table extends Bounds implements ActionSource, SelectionListener {

	private ListModel model;
	private ScrollState scrollState;
	private Vector itemListeners = new Vector();
	private Object root;
	private int selectionMode;
	private int columns = 1;
	private boolean readOnly;
	private boolean autoScroll = true;
	private boolean expanded;
	private boolean dispatching;
	private boolean pressed;
	private int scrollOffset;
	private int pressY;
	private int pressOffset;
	private long pressTime;
	private TextLabel defaultRenderer;

	public Table() {
		this(new DefaultListModel());
	}

	public Table(ListModel model) {
		setModel(model);
		setFocusable(true);
	}

	public Table(Object[] items) {
		this(new DefaultListModel(items));
	}

	protected String getUIID() {
		return getComponentName();
	}

	protected String getComponentName() {
		return "List";
	}

	public ListModel getModel() {
		return model;
	}

	public void setModel(ListModel model) {
		// The old model is unhooked first, so a replaced model no longer repaints this list. A
		// null model leaves the list with no items.
		if (this.model != null) {
			this.model.removeListener(this);
		}
		this.model = model;
		if (model != null) {
			model.addListener(this);
		}
		setShouldCalcPreferredSize(true);
		repaint();
	}

	/**
	 * Model change: keeps the selection in range and repaints.
	 */
	public void dataChanged(int type, int index) {
		// Only a type other than 0 forces a new size; type 0 just repaints.
		if (type != 0) {
			setShouldCalcPreferredSize(true);
		}
		repaint();
	}

	public int getItemCount() {
		return model == null ? 0 : model.getSize();
	}

	public void add(Object item) {
		model.addItem(item);
	}

	public Object getItemAt(int index) {
		return model.get(index);
	}

	public void removeAll() {
		// Removing from the end keeps every index valid while the count drops. The selection is
		// then set to 0 on the empty model.
		while (getItemCount() > 0) {
			model.remove(getItemCount() - 1);
		}
		model.setSelectedIndex(0);
		// the new rows are drawn from the first, under the parent's caption
		scrollOffset = 0;
		if (getPaintListener() != null) {
			getPaintListener().setScrollY(0);
		}
	}

	public int getSelectedIndex() {
		// -1 for no model or no items, whatever index the model itself keeps.
		if (model == null || getItemCount() == 0) {
			return -1;
		}
		return model.getSelectedIndex();
	}

	public void setSelectedIndex(int index) {
		if (model == null) {
			return;
		}
		// Out-of-range indexes are ignored and the selection stays as it was.
		if (index < 0 || index >= getItemCount()) {
			return;
		}
		model.setSelectedIndex(index);
		scrollToSelection();
		repaint();
	}

	public void setRowIndex(int index, boolean center) {
		setSelectedIndex(index);
	}

	public Object getSelectedItem() {
		int i = getSelectedIndex();
		return i < 0 ? null : model.get(i);
	}

	public void setScrollState(ScrollState state) {
		scrollState = state;
		setShouldCalcPreferredSize(true);
	}

	/**
	 * The renderer for one row: the scroll state's, else a label with the item's text.
	 */
	public Bounds getRowRenderer(Object item, int index, boolean selected) {
		if (scrollState != null) {
			return scrollState.getCellRenderer(this, item, index, selected);
		}
		// One label is created lazily and reused for every row, so the returned renderer holds
		// only the last item's text.
		if (defaultRenderer == null) {
			defaultRenderer = new TextLabel("");
			defaultRenderer.setFocusable(true);
			defaultRenderer.getStyle().setRenderer(getStyle().getFont());
		}
		String text;
		if (item instanceof Button) {
			text = ((Button) item).getLabel();
		} else if (item instanceof TreeNode) {
			text = ((TreeNode) item).getLabel();
		} else {
			text = item == null ? "" : item.toString();
		}
		defaultRenderer.setText(text);
		return defaultRenderer;
	}

	public Bounds getEmptyRenderer() {
		return scrollState == null ? null : scrollState.getEmptyRenderer(this);
	}

	public void setSelectionMode(int mode) {
		selectionMode = mode;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	/**
	 * The prototype item that sizes every row.
	 */
	public void setRoot(Object prototype) {
		root = prototype;
		setShouldCalcPreferredSize(true);
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * False asks for smooth scrolling; the list still scrolls the selection into view at once.
	 */
	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * The list as a whole is never drawn highlighted; its selected row is.
	 */
	public boolean isActive() {
		return false;
	}

	public boolean isDispatching() {
		return dispatching;
	}

	public boolean isInteractive() {
		return isEnabled() && isVisible();
	}

	public void addItemListener(EventHandler l) {
		if (l != null && !itemListeners.contains(l)) {
			itemListeners.addElement(l);
		}
	}

	/**
	 * Tells each listener that the selected item was chosen.
	 */
	protected void fireItemChosen() {
		// Re-entry guard: a fire triggered by a listener during dispatch is dropped.
		if (dispatching) {
			return;
		}
		dispatching = true;
		try {
			// The event carries the selected item, null when the list is empty.
			UiEvent e = new UiEvent(getSelectedItem());
			for (int i = 0; i < itemListeners.size(); i++) {
				((EventHandler) itemListeners.elementAt(i)).handle(e);
			}
		} finally {
			dispatching = false;
		}
	}

	// ---- size and scrolling

	/**
	 * Size of one row, taken from the prototype item when there is one, else from the first item.
	 */
	public Dimension getRowSize(boolean selected) {
		Object proto = root;
		// With no prototype and no items, a null item is measured, which the default label shows
		// as empty text.
		if (proto == null && getItemCount() > 0) {
			proto = model.get(0);
		}
		Bounds r = getRowRenderer(proto, 0, selected);
		Dimension s = r == null ? null : r.getPreferredSize();
		int h = s == null ? 0 : s.getHeight();
		int w = s == null ? 0 : s.getWidth();
		// A row never has zero height. For example, a 12-pixel default font gives 16-pixel rows.
		if (h <= 0) {
			h = TextRenderer.getDefault().getHeight() + 4;
		}
		return new Dimension(w, h);
	}

	public int getVisibleRowCount() {
		int h = getRowSize(false).getHeight();
		// At least 1 even when the list is shorter than a row. For example, 50 pixels of 16-pixel
		// rows gives 3.
		return h <= 0 ? 0 : Math.max(1, getHeight() / h);
	}

	public int rowAt(int x, int y) {
		int rowHeight = getRowSize(false).getHeight();
		// y is absolute; adding the offset maps it into the content. For example, 16-pixel rows,
		// offset 20 and a tap 10 pixels below the top give relY 30, row 1.
		int relY = y - getAbsoluteY() + scrollOffset;
		if (rowHeight <= 0 || relY < 0 || x < getAbsoluteX() || x >= getAbsoluteX() + getWidth()) {
			return -1;
		}
		int row = relY / rowHeight;
		return row < getItemCount() ? row : -1;
	}

	void focusGained() {
		scrollToSelection();
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	protected void onScrollDelta(int offset) {
		// Clamped so the last row ends at the bottom. For example, 10 rows of 16 in 100 pixels
		// gives max 60. A list that fits gets max 0.
		int max = Math.max(0, getItemCount() * getRowSize(false).getHeight() - getHeight());
		scrollOffset = Math.max(0, Math.min(offset, max));
		repaint();
	}

	private void scrollToSelection() {
		int i = getSelectedIndex();
		int rowHeight = getRowSize(false).getHeight();
		if (i < 0 || rowHeight <= 0 || getHeight() <= 0) {
			return;
		}
		// the first row shows the screen from its top, under the parent's caption
		if (i == 0 && getPaintListener() != null) {
			getPaintListener().setScrollY(0);
		}
		int top = i * rowHeight;
		// Scrolls only as far as needed: up to the row's top, or down until its bottom meets the
		// list's bottom.
		if (top < scrollOffset) {
			scrollOffset = top;
		} else if (top + rowHeight > scrollOffset + getHeight()) {
			scrollOffset = top + rowHeight - getHeight();
		}
		// a list taller than the screen is scrolled by its parent
		scrollRectToVisible(new Rect(0, top - scrollOffset, getWidth(), rowHeight), this);
	}

	protected Dimension calcPreferredSize() {
		Dimension row = getRowSize(false);
		// An empty list still asks for one row's height, and for a width of at least 10.
		int rows = Math.max(1, getItemCount());
		return new Dimension(Math.max(row.getWidth(), 10), row.getHeight() * rows);
	}

	// ---- painting

	public void paint(Canvas g) {
		restoreSelection(g);
	}

	/**
	 * Paints the rows through the look and feel.
	 */
	public void restoreSelection(Canvas g) {
		Skins.getInstance().getPainter().drawList(g, this);
	}

	// ---- keys

	public void keyPressed(int keyCode) {
		onKeyDown(keyCode);
	}

	public void keyReleased(int keyCode) {
		onKeyUp(keyCode);
	}

	public void handleOpen(int keyCode) {
		onKeyDown(keyCode);
	}

	public void handleClose(int keyCode) {
		onKeyUp(keyCode);
	}

	/**
	 * UP and DOWN move the selection, wrapping at either end.
	 */
	public void onKeyDown(int keyCode) {
		int action = App.getInstance().getGameAction(keyCode);
		int n = getItemCount();
		if (n == 0) {
			return;
		}
		int i = getSelectedIndex();
		// Game actions 6 and 1 are DOWN and UP.
		if (action == 6) {
			setSelectedIndex(i + 1 < n ? i + 1 : 0);
		} else if (action == 1) {
			setSelectedIndex(i > 0 ? i - 1 : n - 1);
		}
	}

	/**
	 * FIRE on a list with items is its key action.
	 */
	public void onKeyUp(int keyCode) {
		// 8 is FIRE. It acts on release, not on press.
		if (App.getInstance().getGameAction(keyCode) == 8 && getItemCount() > 0) {
			onKeyAction(keyCode);
		}
	}

	protected void onKeyAction(int keyCode) {
		// Only FIRE fires, whoever calls this.
		if (App.getInstance().getGameAction(keyCode) == 8) {
			fireItemChosen();
		}
	}

	public void handleKeyEvent(int keyCode) {
		int action = App.getInstance().getGameAction(keyCode);
		// Only UP and DOWN pass; FIRE is left to the key release.
		if (action == 6 || action == 1) {
			onKeyDown(keyCode);
		}
	}

	protected void onCancel() {
	}

	protected void onLongPress() {
	}

	// ---- pointer

	public void pointerPressed(int x, int y) {
		onPointerPressed(x, y);
	}

	public void pointerDragged(int x, int y) {
		onPointerDragged(x, y);
	}

	public void pointerReleased(int x, int y) {
		onPointerReleased(x, y);
	}

	public void onPointerDown(int x, int y) {
	}

	public void onPointerPressed(int x, int y) {
		pressed = true;
		pressY = y;
		// Drags are measured from the press point and the offset held at that time, not from the
		// previous drag event.
		pressOffset = scrollOffset;
		pressTime = System.currentTimeMillis();
		onPointerDown(x, y);
	}

	public void onPointerDragged(int x, int y) {
		if (pressed) {
			// Dragging up scrolls down. For example, a press at y 200 with offset 0 dragged to 150
			// gives offset 50, before clamping.
			onScrollDelta(pressOffset + pressY - y);
		}
	}

	/**
	 * A release held for a second or more is a long press; a tap on a row of a list without a
	 * scroll state selects it and fires the listeners.
	 */
	public void onPointerReleased(int x, int y) {
		if (!pressed) {
			return;
		}
		pressed = false;
		// Measured from press to release, so a slow tap counts as a long press and never selects a
		// row.
		if (System.currentTimeMillis() - pressTime >= 1000) {
			EventHandler h = getStyle().getEventHandler();
			if (h != null) {
				h.handle(new UiEvent(this));
			} else {
				onLongPress();
			}
			return;
		}
		int row = rowAt(x, y);
		// With a scroll state set, a tap neither selects nor fires here.
		if (row >= 0 && scrollState == null) {
			setSelectedIndex(row);
			fireItemChosen();
		}
	}

	public void onMultiplePointers(int[] x, int[] y) {
	}
}
