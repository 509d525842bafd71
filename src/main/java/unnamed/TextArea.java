/*
 * Holds a string and wraps it into display lines, and leaves drawing and size calculation to the
 * skin painter. The wrapped lines are cached together with the width they were built for. setText
 * discards them, and getLines rebuilds them after layout or when the width changes. Up and down
 * keys scroll by whole lines while the text overflows and give up input handling at either end. A
 * fire press and release, a click or a non-drag pointer release opens the platform editor when the
 * area is editable, and its result comes back through setTextFromEditor.
 */
package unnamed;

import event.UiEvent;
import event.EventHandler;
import geometry.Rect;
import geometry.Dimension;
import ui.skin.SkinPart;
import ui.skin.Skins;

import java.util.Vector;

/**
 * A multi-line text component that wraps its text into lines.
 */
public class TextArea extends Bounds {

	/**
	 * Shared by all instances; showEditor may lower it, which changes the size new areas start
	 * with.
	 */
	private static int defaultMaxSize = 124;
	/**
	 * The editor retry in showEditor runs only when shrinkOnFailure is true and shrinkDisabled is
	 * false.
	 */
	private static boolean shrinkOnFailure = false;
	private static boolean shrinkDisabled = false;
	private int linesPerScroll = 1;
	/**
	 * During wrapping, each of these characters is overwritten with a space in the char array.
	 */
	private String ignoredChars = "\t\r";
	private int cursorPosition = 0;
	private String text = "";
	private boolean editable = true;
	private int maxSize = TextArea.defaultMaxSize;
	private int rows = 1;
	private int columns = 3;
	private static String uiId = "TextArea";
	/**
	 * A linesWidth of -1 never matches a real width, so the first getLines call always builds the
	 * lines.
	 */
	private Vector lines;
	private int linesWidth = -1;
	/**
	 * Pixels added to the font height for each line; the scroll step uses it.
	 */
	private int lineSpacing = 2;
	private boolean firePressed;
	private Vector actionListeners = null;
	/**
	 * When true, the row count reported grows to the number of wrapped lines.
	 */
	private boolean growByContent = true;
	/**
	 * Its width is the per-character estimate for wrapping and for the fitsInWidth shortcut.
	 */
	private static char widestChar = 'W';
	private int constraint = 0;

	public TextArea(int rows, int columns) {
		this("", defaultMaxSize, rows, columns, 0);
	}

	public TextArea(String text, int rows, int columns) {
		this(text, defaultMaxSize, rows, columns, 0);
	}

	public TextArea(String text) {
		// The maximum size is never below the text's length, e.g. 300 characters give 300 instead
		// of 124.
		this(text, Math.max(defaultMaxSize, text.length()), 1, 3, 0);
	}

	public TextArea() {
		this("");
	}

	private TextArea(String text, int maxSize, int rows, int columns, int cursorPosition) {
		this.maxSize = maxSize;
		// Runs while rows still has its default of 1; setText only clears the cached lines, so
		// wrapping waits until rows and columns are set.
		setText(text);
		setCursorPosition(cursorPosition);
		this.rows = rows;
		this.columns = columns;
		setFocusable(true);
		setSmoothScrolling(Skins.getInstance().getPainter().isDefaultSmoothScrolling());
	}

	public void setCursorPosition(int cursorPosition) {
		this.cursorPosition = cursorPosition;
	}

	public int getCursorPosition() {
		return cursorPosition;
	}

	public void setText(String text) {
		this.text = text != null ? text : "";
		setShouldCalcPreferredSize(true);
		// Grows the limit to one more than the text length, e.g. 200 characters with a limit of
		// 124 give 201.
		if (maxSize < this.text.length()) {
			maxSize = this.text.length() + 1;
		}
		setScrollX(0);
		setScrollY(0);
		lines = null;
		repaint();
	}

	public String getText() {
		return text;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * One scroll step is the font height plus lineSpacing, times linesPerScroll, e.g. (14 + 2) * 1
	 * = 16 pixels. Down scrolls only while the visible bottom is above the total line height. Up
	 * scrolls only while scrollY is above 0 and is clamped there. At either end, input handling is
	 * turned off.
	 */
	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		int action = App.getInstance().getGameAction(keyCode);
		// game action 8 is fire, 6 is down, 1 is up
		firePressed = action == 8;
		Rect rect = new Rect(getScrollX(), getScrollY(), getWidth(), getHeight());
		TextRenderer renderer = getStyle().getFont();
		if (action == 6) {
			if (getScrollY() + getHeight() < (lineSpacing + getStyle().getFont().getHeight()) * getLineCount()) {
				rect.setY(rect.getY() + (renderer.getHeight() + lineSpacing) * linesPerScroll);
				scrollRectToVisible(rect, this);
			} else {
				setHandlesInput(false);
			}
		} else if (action == 1) {
			if (getScrollY() > 0) {
				rect.setY(Math.max(0, rect.getY() - (renderer.getHeight() + lineSpacing) * linesPerScroll));
				scrollRectToVisible(rect, this);
			} else {
				setHandlesInput(false);
			}
		}
	}

	protected void fireClicked() {
		editText();
	}

	protected boolean isSelectableInteraction() {
		return editable;
	}

	public void keyReleased(int keyCode) {
		int action = App.getInstance().getGameAction(keyCode);
		// Editing needs both the press and the release of fire on this component, because
		// keyPressed sets firePressed only for action 8.
		if (isEditable() && firePressed && action == 8) {
			firePressed = false;
			editText();
			return;
		}
	}

	public boolean isScrollableY() {
		return isScrollable() && getPreferredSize().getHeight() > getHeight();
	}

	void editText() {
		if (isEditable()) {
			showEditor();
		}
	}

	/**
	 * If the editor throws IllegalArgumentException, the limit is lowered by 1024 and the editor
	 * is tried again, and the lower limit also becomes the default for new areas. For example,
	 * 3000 is tried, then 1976, then 952; at 952 the limit is not above 1024, so an exception from
	 * that call is no longer caught.
	 */
	void showEditor() {
		// optionally retries with a smaller maximum size when the editor rejects a large one
		if (shrinkOnFailure && !shrinkDisabled && maxSize > 1024) {
			try {
				App.getInstance().editString(this, getMaxSize(), getCursorPosition(), getText());
			} catch (IllegalArgumentException e) {
				maxSize -= 1024;
				setDefaultMaxSize(maxSize);
				showEditor();
			}
		} else {
			App.getInstance().editString(this, getMaxSize(), getCursorPosition(), getText());
		}
	}

	/**
	 * Both branches pass the event on, but only a release that ended no drag opens the editor.
	 */
	public void pointerReleased(int x, int y) {
		if (isDragActivated()) {
			super.pointerReleased(x, y);
		} else {
			super.pointerReleased(x, y);
			if (isEditable()) {
				editText();
			}
		}
	}

	void focusGained() {
		super.focusGained();
		// The area keeps arrow keys only while its content is taller than its height.
		setHandlesInput(isScrollableY());
	}

	void focusLost() {
		super.focusLost();
		setHandlesInput(false);
	}

	public int getColumns() {
		return columns;
	}

	public int getActualRows() {
		if (growByContent) {
			return Math.max(rows, getLineCount());
		}
		return rows;
	}

	public int getRows() {
		return rows;
	}

	public void setColumns(int columns) {
		setShouldCalcPreferredSize(true);
		this.columns = columns;
	}

	public void setRows(int rows) {
		setShouldCalcPreferredSize(true);
		this.rows = rows;
	}

	protected String getUIID() {
		return uiId;
	}

	void laidOut() {
		super.laidOut();
		getLines();
	}

	private Vector getLines() {
		// Rebuilds the lines whenever the width has changed since the last build, and marks the
		// preferred size for recalculation because the line count may have changed.
		if (lines == null || linesWidth != getWidth()) {
			initLines();
			setShouldCalcPreferredSize(true);
		}
		return lines;
	}

	public int getLineCount() {
		return getLines().size();
	}

	public String getLineAt(int index) {
		return (String) getLines().elementAt(index);
	}

	/**
	 * The search stops at whichever comes first, the array end or offset + length, and returns -1
	 * when c is absent.
	 */
	private int indexOf(char[] chars, char c, int offset, int length) {
		for (int i = offset; i < chars.length && i < offset + length; i++) {
			if (chars[i] == c) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shortcut: if length copies of the widest character fit, the real measurement is skipped,
	 * e.g. 10 * 8 = 80 < 100 returns true at once.
	 */
	private boolean fitsInWidth(char[] chars, int offset, int length, int width, int charWidth, TextRenderer renderer) {
		if (length * charWidth < width) {
			return true;
		}
		return renderer.charsWidth(chars, offset, length) < width;
	}

	protected char[] toChars(String text) {
		return text.toCharArray();
	}

	/**
	 * Splits the text into lines that fit the current width.
	 */
	private void initLines() {
		lines = new Vector();
		linesWidth = getWidth();
		// A single-row area keeps the whole text as one line and never wraps it.
		if (rows == 1) {
			lines.addElement(getText());
			return;
		}
		// Empty text leaves the vector empty, so the line count is 0.
		if (text != null && !text.equals("")) {
			char[] chars = toChars(getText());
			int minRows = rows;
			if (growByContent) {
				// lines and linesWidth are already set, so this call sees the new empty vector,
				// returns 0, and does not recurse.
				minRows = Math.max(minRows, getLineCount());
			}
			SkinPart skin = getStyle();
			TextRenderer renderer = skin.getFont();
			int charWidth = renderer.charWidth(widestChar);
			int width = getWidth() - skin.getPadding(3) - skin.getPadding(1) - skin.getMargin(3) - skin.getMargin(1);
			if (width <= 0) {
				// Before layout the width is zero or less, so an estimate is used, e.g. columns 3
				// with charWidth 8 gives 24.
				width = Math.min(10, columns) * charWidth;
			}
			// At least one character per line, e.g. width 100 and charWidth 8 give 12.
			int charsPerLine = Math.max(1, width / charWidth);
			int lineCount = 0;
			int lineStart = 0;
			int lineEnd = lineStart + charsPerLine;
			int length = chars.length;
			// Long text also loses the painter's horizontal inset, e.g. 100 characters at 12 per
			// line give 8, which is more than 2 rows.
			if (length / charsPerLine > Math.max(2, minRows)) {
				width -= Skins.getInstance().getPainter().getHorizontalInset();
			}
			String ignored = getIgnoredChars();
			// Starts checking after the first charsPerLine characters, which are assumed to fit,
			// clamped to the last index.
			int position = Math.max(Math.min(length - 1, lineEnd), 0);
			while (position < length) {
				if (position > length) {
					position = length;
				}
				int breakAt = -1;
				String line = "";
				int fitEnd = position;
				int i;
				// Extends the line while lineStart..i still fits. It records the last space as a
				// break point and stops at the first newline.
				for (i = position; i < length && fitsInWidth(chars, lineStart, i - lineStart, width, charWidth, renderer); i++) {
					char c = chars[i];
					if (ignored.indexOf(c) > -1) {
						c = chars[i] = ' ';
					}
					if (c == ' ' || c == '\n') {
						breakAt = i;
						if (c == '\n') {
							break;
						}
					}
					fitEnd++;
				}
				// Stopping at the end of the text, a space or a newline gives an exact break at i.
				if (i == length || chars[i] == ' ' || chars[i] == '\n') {
					breakAt = i;
				}
				// An earlier newline inside the line takes priority over the break that was found.
				if (breakAt != -1) {
					int newline = indexOf(chars, '\n', lineStart, breakAt - lineStart);
					if (newline > -1 && newline < breakAt) {
						breakAt = newline;
					}
					line = new String(chars, lineStart, breakAt - lineStart);
					lineStart = breakAt + 1;
				} else {
					// search backwards for a whitespace to break at
					for (int j = position; breakAt == -1 && j >= lineStart; j--) {
						char c = chars[j];
						if (c == ' ' || c == '\n' || c == '\t') {
							breakAt = j;
							int newline = indexOf(chars, '\n', lineStart, j - lineStart);
							if (newline > -1 && newline < breakAt) {
								breakAt = newline;
							}
							line = new String(chars, lineStart, breakAt - lineStart);
							lineStart = breakAt + 1;
						}
					}
					// With no whitespace to break at, the line is cut at fitEnd, which is at least
					// 1.
					if (breakAt == -1) {
						if (fitEnd <= 0) {
							fitEnd = 1;
						}
						int end = fitEnd;
						line = new String(chars, lineStart, end - lineStart);
						lineStart = end;
					}
				}
				lines.addElement(line);
				// The next line starts just after the break, or at the cut when no whitespace was
				// found.
				position = lineStart;
				lineCount++;
			}
			return;
		}
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public void paint(Canvas g) {
		Skins.getInstance().getPainter().drawTextArea(g, this);
	}

	protected Dimension calcPreferredSize() {
		return Skins.getInstance().getPainter().getTextAreaSize(this, true);
	}

	protected Dimension calcScrollSize() {
		return Skins.getInstance().getPainter().getTextAreaSize(this, false);
	}

	void fireActionEvent() {
		// With no listeners registered, no event is created.
		if (actionListeners != null) {
			UiEvent event = new UiEvent(this);
			for (int i = 0; i < actionListeners.size(); i++) {
				((EventHandler) actionListeners.elementAt(i)).handle(event);
			}
		}
	}

	void setTextFromEditor(String text) {
		setText(text);
	}

	public static void setDefaultMaxSize(int maxSize) {
		defaultMaxSize = maxSize;
	}

	public String getIgnoredChars() {
		return ignoredChars;
	}

	public static char getWidestChar() {
		return widestChar;
	}

	/**
	 * The MIDP TextField constraint the native editor gets, e.g. 65536 for a password.
	 */
	public int getConstraint() {
		return constraint;
	}

	public void setConstraint(int constraint) {
		this.constraint = constraint;
		repaint();
	}
}
