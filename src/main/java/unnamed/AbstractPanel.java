/*
 * Wraps a RadioGroupPanel list in a dialog and remembers each panel's selected row in a table
 * shared by every instance. saveState stores the index under the panel id, and restoreState puts
 * it back only the first time it runs. Commands and actions set on the dialog are passed on to the
 * list, and rebuildContent carries them over to a fresh list.
 */
package unnamed;

import event.EventHandler;

import java.util.Hashtable;

public class AbstractPanel extends AuthDialog {
	/**
	 * Keyed by the panel id as a decimal string (id 3 gives "3"), holding the last saved index, so
	 * a later panel with the same id can restore it.
	 */
	private static final Hashtable savedPositions = new Hashtable();
	/**
	 * A negative id turns both saving and restoring off.
	 */
	private final int panelId;
	/**
	 * Set on the first restore so later restoreState calls leave the user's current selection
	 * alone.
	 */
	private boolean restored = false;
	private RadioGroupPanel content;
	
	public AbstractPanel(SyncApplication app, int id) {
		super(app);
		panelId = id;
		content = new RadioGroupPanel(app.getFileImage());
		setShowTitle(false);
		super.add("Center", content);
	}
	
	protected void saveState() {
		int selectedIndex = getContent().getSelectedIndex();
		// With no selection (-1) the old saved entry is kept rather than cleared.
		if(selectedIndex >= 0 && panelId >= 0)
			savedPositions.put("" + panelId, new Integer(selectedIndex));
		super.saveState();
	}
	
	protected void restoreState() {
		// The superclass restore runs on every call, before the once-only guard.
		super.restoreState();
		if(restored) return;
		restored = true;
		if(panelId < 0) return;
		Integer selectedIndex = (Integer) savedPositions.get("" + panelId);
		if(selectedIndex == null || selectedIndex.intValue() < 0) 
			return;
		// The list may have shrunk since saving; a saved 5 with 3 items is ignored.
		if(selectedIndex.intValue() < getContent().getItemCount())
			getContent().setSelectedIndex( selectedIndex.intValue() );
	}

	public RadioGroupPanel getContent() {
		return content;
	}
	
	public void rebuildContent() {
		RadioGroupPanel c = new RadioGroupPanel(
				getContext().getFileImage());
		// The new list takes the old list's listener and actions so it reacts the same way.
		c.setListener(content.getListener());
		c.setBackAction(content.getBackAction());
		c.setSelectAction(content.getSelectAction());
		content = c;
		super.add("Center", content);
	}
	
	public void setCommandListener(EventHandler l) {
		super.setCommandListener(l);
		content.setListener(l);
	}
	
	protected void setActive(boolean active) {
		
	}
	
	/**
	 * The default command is also the list's select action, so the select key on an item runs it.
	 */
	public void setDefaultCommand(Button command) {
		super.setDefaultCommand(command);
		if (content != null && command != null)
			content.setSelectAction(command);
	}

	public void addElement(Button element) {
		if(content != null)
			content.setSelectAction(element);
	}

	public Button getSelectedElement() {
		return null;
	}

	public void removeElement(Button element) {
		if(content != null) 
			content.setBackAction(element);
	}

	public void removeAllItems() {
		getContent().removeAll();
	}

	/**
	 * Shows the list again after its items were changed.
	 */
	public void updateList() {
		getContent().repaint();
	}
}
