package unnamed;

import geometry.Dimension;
import ui.skin.Skins;

/**
 * A text field edited in place when native input is off: printable keys are typed into it at the
 * cursor and CLEAR deletes; with native input on it is edited like any text field.
 */
public abstract class Combiner extends TextFieldItem {

	private boolean nativeInput;

	public void setNativeInput(boolean nativeInput) {
		this.nativeInput = nativeInput;
	}

	public boolean isNativeInput() {
		return nativeInput;
	}

	public void keyReleased(int keyCode) {
		// With native input or a read-only field, the text field handles every key itself.
		if (nativeInput || !isEditable()) {
			super.keyReleased(keyCode);
		} else if (keyCode >= 32) {
			setSelection(String.valueOf((char) keyCode));
		} else if (keyCode == -8) {
			String t = getText();
			// The cursor is clamped because it may lie past the text's end. With "abc" and cursor
			// 2 the result is "ac" with cursor 1; at cursor 0 nothing is deleted.
			int c = Math.min(getCursorPosition(), t.length());
			if (c > 0) {
				setText(t.substring(0, c - 1) + t.substring(c));
				setCursorPosition(c - 1);
			}
		} else {
			super.keyReleased(keyCode);
		}
	}

	/**
	 * Inserts the text at the cursor and moves the cursor behind it.
	 */
	public void setSelection(String text) {
		if (text == null) {
			return;
		}
		String t = getText();
		// Clamped to 0..length, so a cursor out of range inserts at the nearest end and substring
		// cannot throw.
		int c = Math.max(0, Math.min(getCursorPosition(), t.length()));
		setText(t.substring(0, c) + text + t.substring(c));
		setCursorPosition(c + text.length());
	}

	/**
	 * Ends the in-place edit: the text stands as typed.
	 */
	public void apply() {
		setTextFromEditor(getText());
	}

	public void paint(Canvas g) {
		Skins.getInstance().getPainter().drawTextField(g, this);
		Skins.getInstance().getPainter().drawTextFieldCursor(g, this);
	}

	protected Dimension calcPreferredSize() {
		return Skins.getInstance().getPainter().getTextFieldSize(this);
	}

	protected abstract Button combine(Button first, Button second);
}
