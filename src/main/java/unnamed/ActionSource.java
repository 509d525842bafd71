package unnamed;

/**
 * Listener on a list model: told when the selection changes or an item is added or removed.
 */
public interface ActionSource {

	/**
	 * @param type 0 selection changed, 1 item added, 2 item removed
	 * @param index the index concerned, or -1 for all
	 */
	void dataChanged(int type, int index);
}
