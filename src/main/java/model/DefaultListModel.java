package model;

import java.util.Vector;

import unnamed.ActionSource;

/**
 * List model over a vector; the selection follows removals so it stays on a valid item.
 */
public class DefaultListModel implements ListModel {

	private Vector items = new Vector();
	private Vector listeners = new Vector();
	private int selectedIndex = 0;

	public DefaultListModel() {
	}

	public DefaultListModel(Object[] elements) {
		if (elements != null) {
			for (int i = 0; i < elements.length; i++) {
				items.addElement(elements[i]);
			}
		}
	}

	/**
	 * An index out of range gives null rather than an exception.
	 */
	public Object get(int index) {
		if (index >= 0 && index < items.size()) {
			return items.elementAt(index);
		}
		return null;
	}

	public int getSize() {
		return items.size();
	}

	public void addItem(Object item) {
		items.addElement(item);
		fire(1, items.size() - 1);
	}

	/**
	 * The selection keeps to the same item: with a, b, c and c selected at 2, removing 0 moves it
	 * to 1. Removing the selected last item moves it back one, and an emptied list leaves 0.
	 */
	public void remove(int index) {
		if (index < 0 || index >= items.size()) {
			return;
		}
		items.removeElementAt(index);
		if (selectedIndex > index || selectedIndex >= items.size()) {
			selectedIndex = Math.max(0, selectedIndex - 1);
		}
		// Listeners hear of the change only after the items and the selection are updated.
		fire(2, index);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		fire(0, index);
	}

	public void addListener(ActionSource listener) {
		// Null and repeated listeners are ignored, so each listener hears each change once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removeListener(ActionSource listener) {
		listeners.removeElement(listener);
	}

	/**
	 * @param type 0 selection changed, 1 item added, 2 item removed
	 */
	private void fire(int type, int index) {
		for (int i = 0; i < listeners.size(); i++) {
			((ActionSource) listeners.elementAt(i)).dataChanged(type, index);
		}
	}
}
