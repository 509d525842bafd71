/*
 * Turns a Table into a drop-down box. The box itself is drawn and sized by the skin painter. A
 * click, a pointer release or the key action in onKeyAction calls setEnabledState(true), which
 * builds the popup on first use through showPopup and createPopupPanel and reuses it after that.
 * The popup list shares the box's model, through setModel, and its focusability, through
 * setFocusable. showPopup places the popup again from the box's screen position every time it
 * runs.
 */
package unnamed;

import app.layout.standard.BorderLayout;
import model.DefaultListModel;
import model.ListModel;
import ui.skin.Border;
import ui.skin.SkinPart;
import ui.skin.Skins;
import geometry.Dimension;

public class ComboBoxWidget extends Table {
	/**
	 * All three stay null until the first showPopup: createPopupPanel sets the panel and list, and
	 * showPopup sets the window.
	 */
	private Bounds    popupPanel;
	private Table     popupList;
	private PopupWindow popupWindow;

	private static String componentName = "ComboBox";

	public ComboBoxWidget(Object[] elements) {
		this(new DefaultListModel(elements));
	}
	
	public ComboBoxWidget() {
		this(new DefaultListModel());
	}
	
	public ComboBoxWidget(ListModel model) {
		super(model);
		super.getStyle().setHighlightUnfocused(false);
		setOpaque(false);
		setEditable(false);
	}

	protected String getComponentName() {
		return componentName;
	}

	public void setRowCount(int rows) {
		super.setRowIndex(rows, false);
	}

	/**
	 * The alignment argument is ignored, and false is always passed on.
	 */
	public void setRowIndex(int width, boolean alignCenter) {
		super.setRowIndex(width, false);
	}

	/**
	 * Before the first showPopup only the box takes the model; each later showPopup also copies
	 * the current model into the list again.
	 */
	public void setModel(ListModel model) {
		super.setModel(model);
		if (popupList != null)
			popupList.setModel(model);
	}

	/**
	 * showPopup runs even when enable is false, so a hide also builds the popup if it was never
	 * shown. When focusable, the panel's first child (the list added at Center) is added as the
	 * screen's selection listener on show and removed on hide.
	 */
	public void setEnabledState(boolean enable) {
		super.setExpanded(enable);
		showPopup().setVisible(enable);

		if (isFocusable()) {
			if (enable)
				getScreen().addSelectionListener((SelectionListener)((PaintListener)popupPanel).getComponent(0));
			else
				getScreen().removeSelectionListener(((PaintListener)popupPanel).getComponent(0));
		}
	}

	public void setFocusable(boolean enable) {
		super.setFocusable(enable);
		if (popupList != null)
	  		popupList.setFocusable(enable);
	}
	
	/**
	 * The list's final style is the ComboBoxPopup skin part, which replaces the box style set a
	 * few lines earlier.
	 */
	private Bounds createPopupPanel() {
   		popupList = new SelectableTable(this, getModel());
		popupList.setFocusable(isFocusable());
		popupList.setSelectionMode(1);
		popupList.setStyle(getStyle());
		popupList.getStyle().setRenderer(TextRenderer.getDefault());

		popupList.addItemListener(new ComboListener(this));

		PaintListener panel = new PaintListener(new BorderLayout());
		panel.add("Center", popupList);
		popupList.setStyle(Skins.getInstance().getPart("ComboBoxPopup"));
		return (popupPanel = panel);
	}


	private PopupWindow showPopup() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(getScreen(), createPopupPanel());
		} else {
			popupList.setStyle(getStyle());
			popupList.setModel(getModel());
		}
		// Example: screen height 320, box at y 280 with height 20 gives popupY 300 and 20 pixels
		// of room. With 16-pixel rows the three-row minimum of 48 does not fit, so the height
		// becomes 48 and the popup moves up to 280 - 48 = 232.
		int popupY = getAbsoluteY() + getHeight();
		int popupHeight = Math.min(getScreen().getHeight() - popupY, popupPanel.getPreferredSize().getHeight());

		// Not enough room below: open the popup above the box.
		if (getScreen().getHeight() - popupY < popupList.getRowSize(true).getHeight()*3) {
  			popupHeight = popupList.getRowSize(true).getHeight()*3;
  			popupY = getAbsoluteY() - popupHeight;
  		}

		popupPanel.setHeight(popupHeight);
		popupPanel.setX(getAbsoluteX());
		popupPanel.setY(popupY);
		popupPanel.setWidth(getWidth());
		popupPanel.setVisible(true);

		// The panel style inherits the box's and is then forced fully opaque, with no border,
		// margin or padding.
		SkinPart ui = popupPanel.getStyle();
		ui.inherit(getStyle());
		ui.setOpacity(255);
		ui.setBorder((Border)null);
		ui.setMargin(0, 0, 0, 0);
		ui.setPadding(0, 0, 0, 0);

		return popupWindow;
	}

	public void onClick(int x, int y) {
		setEnabledState(true);
	}
	
	public void paint(Canvas g) {
		Skins.getInstance().getPainter().drawComboBox(g, this);
	}
	
	protected Dimension calcPreferredSize() {
		return Skins.getInstance().getPainter().getComboBoxSize(this);
	}

	/**
	 * Returns null until the popup has been built once.
	 */
	static Table popupListOf(ComboBoxWidget comboBox) {
		return comboBox.popupList;
	}

	/**
	 * FIRE opens the popup; UP and DOWN are left to the screen.
	 */
	protected void onKeyAction(int keyCode) {
		if (App.getInstance().getGameAction(keyCode) == 8) {
			setEnabledState(true);
		}
	}

	/**
	 * Left empty, so key-down events do nothing here; opening goes through onKeyAction.
	 */
	public void onKeyDown(int keyCode) {
	}

	public void onPointerReleased(int x, int y) {
		onClick(x, y);
	}
}
