package unnamed;

/**
 * provides a mapping between a printable name and its related resource.
 */
public class NamedItem implements TreeNode {

private final String name;
private Object value;
/**
 * Starts false in both constructors; value stays null until set when the one-argument constructor
 * is used.
 */
private boolean selected;

public NamedItem(final String name) {
	this.selected = false;
	this.name = name;
}

public NamedItem(final String name, final Object value) {
	this.selected = false;
	this.name = name;
	this.value = value;
}

/**
	 * @return Returns the name.
	 */
	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		return this.name;
	}

	public Object getValue() {
		return this.value;
	}

	public void setValue(final Object value) {
		this.value = value;
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * @param selected
	 *            the selected to set
	 */
	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	/**
	 * The TreeNode accessors below are aliases: label is the name, data is the value, and marked
	 * is the same flag as selected.
	 */
	public String getLabel() {
		return this.name;
	}

	public Object getData() {
		return this.value;
	}

	public boolean isMarked() {
		return this.selected;
	}

	public void setMarked(final boolean marked) {
		this.selected = marked;
	}
	}
