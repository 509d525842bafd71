package model;

import unnamed.ActionSource;

/**
 * Items shown by a list, with the index of the selected one; listeners hear of every change.
 */
public interface ListModel {

	/**
	 * Indexes run from 0 to getSize() - 1.
	 */
	Object get(int index);

	int getSize();

	void addItem(Object item);

	void remove(int index);

	int getSelectedIndex();

	void setSelectedIndex(int index);

	void addListener(ActionSource listener);

	void removeListener(ActionSource listener);
}
