package unnamed;

/**
 * Supplies the component that paints one row of a list, and the one shown when the list is empty.
 */
public interface ScrollState {

	Bounds getCellRenderer(Table table, Object item, int index, boolean selected);

	Bounds getEmptyRenderer(Table table);
}
