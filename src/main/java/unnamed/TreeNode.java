package unnamed;

/**
 * An item of a list or tree: a name, a printable label, a related data value (a list shows it as
 * the item's icon when it is an image), and selected and marked states.
 */
public interface TreeNode {

	String getName();

	String getLabel();

	Object getData();

	/**
	 * Selected and marked are separate states, each with its own setter.
	 */
	boolean isSelected();

	void setSelected(boolean selected);

	boolean isMarked();

	void setMarked(boolean marked);
}
