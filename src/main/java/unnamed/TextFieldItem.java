package unnamed;

/**
 * A text entry field: a text area whose keys and drags reach the hooks of its subclasses, and
 * whose constraint (a MIDP TextField constraint, 2 numeric, 65536 password) goes to the native
 * editor.
 */
public class TextFieldItem extends TextArea {

	private int minLines = 1;
	private int maxLines = 1;

	public TextFieldItem() {
		super("");
	}

	public TextFieldItem(String text) {
		super(text);
	}

	public void setMinLines(int lines) {
		minLines = lines;
		// Rows only grow to the minimum; a field already taller keeps its rows.
		setRows(Math.max(lines, getRows()));
	}

	public void setMaxLines(int lines) {
		maxLines = lines;
	}

	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		// The hook runs after the text area has handled the key.
		onEvent(keyCode);
	}

	public void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
		onDeselect(keyCode);
	}

	/**
	 * A key went down on the field.
	 */
	public void onEvent(int keyCode) {
	}

	/**
	 * A key went up on the field.
	 */
	public void onDeselect(int keyCode) {
	}

	/**
	 * The field was dragged with one or more pointers.
	 */
	public void onDrag(int[] x, int[] y) {
	}

	/**
	 * The field will be used no more.
	 */
	protected void markDisposed() {
	}

	/**
	 * The field left the screen.
	 */
	protected void onHide() {
	}

	void onDetach() {
		super.onDetach();
		// onHide runs after the base detach.
		onHide();
	}
}
