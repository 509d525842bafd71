package skin;

import java.util.Vector;

import geometry.Dimension;
import ui.skin.ScrollPainter;
import ui.skin.SkinPart;
import unnamed.AbstractButton;
import unnamed.App;
import unnamed.Bounds;
import unnamed.Canvas;
import unnamed.CheckBoxWidget;
import unnamed.Combiner;
import unnamed.ComboBoxWidget;
import unnamed.Image;
import unnamed.PaintListener;
import unnamed.ProgressBar;
import unnamed.RadioButton;
import unnamed.Table;
import unnamed.TextArea;
import unnamed.TextLabel;
import unnamed.TextRenderer;
import unnamed.TreeNode;
import unnamed.Button;

/**
 * The look and feel every widget paints and sizes itself with: plain text and icons in the colours
 * of the widget's skin part, the selected colours when it has the focus.
 */
public class DefaultPainter extends ScrollPainter {

	/**
	 * Pixels between icon and text, and on each side of a button's content.
	 */
	private static final int GAP = 2;

	/**
	 * Focused labels whose text scrolls when it does not fit.
	 */
	private Vector registered = new Vector();

	/**
	 * Each label is kept once; contains compares by equals.
	 */
	public void register(Bounds b) {
		if (!registered.contains(b)) {
			registered.addElement(b);
		}
	}

	// ---- helpers

	private static TextRenderer fontOf(Bounds b) {
		TextRenderer f = b.getStyle().getFont();
		return f != null ? f : TextRenderer.getDefault();
	}

	private static int fgOf(Bounds b) {
		SkinPart s = b.getStyle();
		return b.hasFocus() ? s.getSelectedFgColor() : s.getFgColor();
	}

	private static int textHeight(TextRenderer f) {
		return f.getHeight();
	}

	/**
	 * Fills a rectangle.
	 */
	private static void fill(Canvas g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	/**
	 * Outlines a rectangle.
	 */
	private static void outline(Canvas g, int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	/**
	 * Draws icon and text in the inner area of b, from its left, centre or right by alignment.
	 */
	private void paintIconText(Canvas g, Bounds b, Image icon, String text, int alignment, int offset, int left) {
		SkinPart s = b.getStyle();
		TextRenderer f = fontOf(b);
		// Padding is read as 0 top, 1 left, 2 bottom, 3 right. left reserves room before the
		// content, as for a check box.
		int x = b.getX() + s.getPadding(1) + left;
		int y = b.getY() + s.getPadding(0);
		int w = b.getWidth() - s.getPadding(1) - s.getPadding(3) - left;
		int h = b.getHeight() - s.getPadding(0) - s.getPadding(2);
		int iw = icon == null ? 0 : icon.getWidth();
		int tw = text == null || text.length() == 0 ? 0 : f.stringWidth(text);
		int content = iw + tw + (iw > 0 && tw > 0 ? GAP : 0);
		// 4 centres, 3 right-aligns, and any other value leaves the content at the left. Math.max
		// stops content wider than the area from starting left of it: width 100 with content 60,
		// centred, moves right by 20.
		if (alignment == 4) {
			x += Math.max(0, (w - content) / 2);
		} else if (alignment == 3) {
			x += Math.max(0, w - content);
		}
		if (icon != null) {
			g.drawWith(icon, x, y + (h - icon.getHeight()) / 2);
			x += iw + GAP;
		}
		if (tw > 0) {
			g.setPaint(f);
			g.setColor(fgOf(b));
			// offset shifts only the text left, so a scrolling label slides while its icon stays.
			g.drawString(text, x - offset, y + (h - textHeight(f)) / 2);
		}
	}

	private Dimension iconTextSize(Bounds b, Image icon, String text, int extra) {
		SkinPart s = b.getStyle();
		TextRenderer f = fontOf(b);
		int iw = icon == null ? 0 : icon.getWidth();
		int ih = icon == null ? 0 : icon.getHeight();
		int tw = text == null || text.length() == 0 ? 0 : f.stringWidth(text);
		// extra adds room, such as a check box and its gap, to the icon, gap and text.
		int w = iw + tw + (iw > 0 && tw > 0 ? GAP : 0) + extra;
		int h = Math.max(ih, textHeight(f));
		return new Dimension(w + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
	}

	private int boxSize(Bounds b) {
		// Font height less 4, never under 8: a 16-pixel font gives 12.
		return Math.max(8, textHeight(fontOf(b)) - 4);
	}

	// ---- labels and buttons

	/**
	 * A label with room for more than one line shows text that does not fit its width, or that
	 * holds line breaks, on as many lines as fit; otherwise icon and text share one line.
	 */
	public void drawLabel(Canvas g, TextLabel l) {
		String text = l.getText();
		SkinPart s = l.getStyle();
		TextRenderer f = fontOf(l);
		int w = l.getWidth() - s.getPadding(1) - s.getPadding(3);
		int h = l.getHeight() - s.getPadding(0) - s.getPadding(2);
		int lh = textHeight(f);
		// Wrapping needs no icon, no scroll offset and room for at least two lines.
		if (text != null && l.getIcon() == null && l.getOffset() == 0 && h >= 2 * lh && w > 0
				&& (text.indexOf('\n') >= 0 || f.stringWidth(text) > w)) {
			Vector lines = wrap(text, f, w);
			// Lines past the height are dropped and the rest are centred: height 50 with 12-pixel
			// lines shows 4 lines, starting 1 pixel down.
			int n = Math.min(lines.size(), h / lh);
			int y = l.getY() + s.getPadding(0) + (h - n * lh) / 2;
			g.setPaint(f);
			g.setColor(fgOf(l));
			for (int i = 0; i < n; i++) {
				String line = (String) lines.elementAt(i);
				int x = l.getX() + s.getPadding(1);
				int lw = f.stringWidth(line);
				if (l.getAlignment() == 4) {
					x += Math.max(0, (w - lw) / 2);
				} else if (l.getAlignment() == 3) {
					x += Math.max(0, w - lw);
				}
				g.drawString(line, x, y + i * lh);
			}
			return;
		}
		paintIconText(g, l, l.getIcon(), text, l.getAlignment(), l.getOffset(), 0);
	}

	/**
	 * Splits the text at line breaks, then at the last space that keeps a line within the width;
	 * a word wider than the width is cut.
	 */
	private static Vector wrap(String text, TextRenderer f, int width) {
		Vector lines = new Vector();
		int start = 0;
		// The <= lets a text that ends in a line break add a final empty line.
		while (start <= text.length()) {
			int nl = text.indexOf('\n', start);
			String para = nl < 0 ? text.substring(start) : text.substring(start, nl);
			int p = 0;
			do {
				int end = p;
				int lastSpace = -1;
				// Grows the line while the next prefix still fits. With 1-pixel characters and
				// width 5, "ab cdef" gives "ab" and "cdef", and "abcdefg" gives "abcde" and "fg".
				while (end < para.length() && f.stringWidth(para.substring(p, end + 1)) <= width) {
					if (para.charAt(end) == ' ') {
						lastSpace = end;
					}
					end++;
				}
				if (end < para.length() && lastSpace > p) {
					end = lastSpace;
				} else if (end == p && end < para.length()) {
					end = p + 1;
				}
				lines.addElement(para.substring(p, end));
				p = end;
				// Spaces at a break do not start the next line.
				while (p < para.length() && para.charAt(p) == ' ') {
					p++;
				}
			} while (p < para.length());
			if (nl < 0) {
				break;
			}
			start = nl + 1;
		}
		return lines;
	}

	/**
	 * A text label without icon that holds line breaks, or is wider than the screen, asks for
	 * the lines it wraps into at the screen's width less a margin.
	 */
	public Dimension getLabelSize(TextLabel l) {
		String text = l.getText();
		if (text != null && l.getIcon() == null && l.getOffset() == 0 && App.getInstance() != null) {
			SkinPart s = l.getStyle();
			TextRenderer f = fontOf(l);
			// Screen width less 8 pixels of margin and the side padding: a 240-wide screen with
			// 2-pixel padding on each side wraps at 228.
			int w = App.getInstance().getScreenWidth() - 4 * GAP - s.getPadding(1) - s.getPadding(3);
			if (w > 0 && (text.indexOf('\n') >= 0 || f.stringWidth(text) > w)) {
				Vector lines = wrap(text, f, w);
				int width = 0;
				for (int i = 0; i < lines.size(); i++) {
					width = Math.max(width, f.stringWidth((String) lines.elementAt(i)));
				}
				return new Dimension(width + s.getPadding(1) + s.getPadding(3),
						lines.size() * textHeight(f) + s.getPadding(0) + s.getPadding(2));
			}
		}
		return iconTextSize(l, l.getIcon(), l.getText(), 0);
	}

	public void drawButton(Canvas g, AbstractButton b) {
		if (b.hasFocus()) {
			g.setColor(b.getStyle().getSelectedBgColor());
			// The background goes first, so the text and the outline paint over it.
			fill(g, b.getX(), b.getY(), b.getWidth(), b.getHeight());
		}
		paintIconText(g, b, b.getIcon(), b.getText(), b.getAlignment(), 0, 0);
		if (b.hasFocus() || b.isPressed()) {
			g.setColor(fgOf(b));
			// drawRect covers width plus one pixels, so one less keeps the outline inside the
			// bounds.
			outline(g, b.getX(), b.getY(), b.getWidth() - 1, b.getHeight() - 1);
		}
	}

	public Dimension getButtonSize(AbstractButton b) {
		Dimension s = iconTextSize(b, b.getIcon(), b.getText(), 0);
		return new Dimension(s.getWidth() + 2 * GAP, s.getHeight() + 2 * GAP);
	}

	public void drawCheckBox(Canvas g, CheckBoxWidget b) {
		int size = boxSize(b);
		int x = b.getX() + b.getStyle().getPadding(1);
		int y = b.getY() + (b.getHeight() - size) / 2;
		g.setColor(fgOf(b));
		outline(g, x, y, size, size);
		if (b.isSelected()) {
			// Leaves a one-pixel gap inside the outline: size 12 outlines x to x+12 and fills x+2
			// to x+10.
			fill(g, x + 2, y + 2, size - 3, size - 3);
		}
		// The box sits at the left, so the text always follows it left-aligned.
		paintIconText(g, b, b.getIcon(), b.getText(), 1, 0, size + GAP);
	}

	public Dimension getCheckBoxSize(CheckBoxWidget b) {
		return iconTextSize(b, b.getIcon(), b.getText(), boxSize(b) + GAP);
	}

	public void drawRadioButton(Canvas g, RadioButton b) {
		int size = boxSize(b);
		int x = b.getX() + b.getStyle().getPadding(1);
		int y = b.getY() + (b.getHeight() - size) / 2;
		g.setColor(fgOf(b));
		// Arcs as wide as the box make a circle.
		g.drawRoundRect(x, y, size, size, size, size);
		if (b.isSelected()) {
			g.fillRoundRect(x + 2, y + 2, size - 3, size - 3, size, size);
		}
		paintIconText(g, b, b.getIcon(), b.getText(), 1, 0, size + GAP);
	}

	public Dimension getRadioButtonSize(RadioButton b) {
		return iconTextSize(b, b.getIcon(), b.getText(), boxSize(b) + GAP);
	}

	// ---- combo box

	private static String textOf(Object item) {
		if (item == null) {
			return "";
		}
		// Buttons and tree nodes show their label, and null shows nothing.
		if (item instanceof Button) {
			return ((Button) item).getLabel();
		}
		if (item instanceof TreeNode) {
			return ((TreeNode) item).getLabel();
		}
		return item.toString();
	}

	public void drawComboBox(Canvas g, ComboBoxWidget c) {
		int arrow = boxSize(c);
		if (c.hasFocus()) {
			g.setColor(c.getStyle().getSelectedBgColor());
			fill(g, c.getX(), c.getY(), c.getWidth(), c.getHeight());
		}
		paintIconText(g, c, null, textOf(c.getSelectedItem()), 1, 0, 0);
		int x = c.getX() + c.getWidth() - arrow - c.getStyle().getPadding(3);
		int y = c.getY() + (c.getHeight() - arrow) / 2;
		g.setColor(fgOf(c));
		outline(g, c.getX(), c.getY(), c.getWidth() - 1, c.getHeight() - 1);
		// a small down arrow
		for (int i = 0; i < arrow / 2; i++) {
			// Each row is 2 pixels narrower and centred, forming a downward triangle: arrow 12
			// gives 6 rows from 12 wide down to 2, starting 3 below y.
			g.drawLine(x + i, y + arrow / 4 + i, x + arrow - 1 - i, y + arrow / 4 + i);
		}
	}

	public Dimension getComboBoxSize(ComboBoxWidget c) {
		int w = 0;
		// Sized to the widest item, so the box keeps its width whatever is selected.
		for (int i = 0; i < c.getItemCount(); i++) {
			w = Math.max(w, fontOf(c).stringWidth(textOf(c.getModel().get(i))));
		}
		Dimension s = iconTextSize(c, null, "", 0);
		return new Dimension(s.getWidth() + w + boxSize(c) + 3 * GAP, s.getHeight() + 2 * GAP);
	}

	// ---- lists

	public void drawList(Canvas g, Table t) {
		int n = t.getItemCount();
		int x = t.getX();
		int y = t.getY();
		int w = t.getWidth();
		if (n == 0) {
			Bounds empty = t.getEmptyRenderer();
			if (empty != null && empty.isVisible()) {
				// With no items, an empty renderer, if visible, takes the whole list area.
				place(g, empty, x, y, w, t.getHeight(), false);
			}
			return;
		}
		int rowHeight = t.getRowSize(false).getHeight();
		int selected = t.getSelectedIndex();
		// Rows wholly above the view are skipped: offset 50 with 20-pixel rows starts at row 2,
		// drawn 10 pixels above the top. A zero row height starts at row 0.
		int first = rowHeight <= 0 ? 0 : t.getScrollOffset() / rowHeight;
		for (int i = first; i < n; i++) {
			int ry = y + i * rowHeight - t.getScrollOffset();
			// Stops at the first row that starts below the view.
			if (ry >= y + t.getHeight()) {
				break;
			}
			boolean sel = i == selected;
			Bounds r = t.getRowRenderer(t.getModel().get(i), i, sel);
			if (sel) {
				g.setColor(r != null ? r.getStyle().getSelectedBgColor() : t.getStyle().getSelectedBgColor());
				fill(g, x, ry, w, rowHeight);
			}
			if (r != null) {
				place(g, r, x, ry, w, rowHeight, sel);
			}
		}
		int total = n * rowHeight;
		if (total > t.getHeight() && t.getHeight() > 0) {
			// The bar's start and length are fractions of the content: 10 rows of 20 in a height
			// of 100, at offset 50, give 0.25 and 0.5.
			float start = (float) t.getScrollOffset() / (float) total;
			float len = (float) t.getHeight() / (float) total;
			paintScrollBar(g, t, start, len);
		}
	}

	/**
	 * Paints a renderer component at the given place.
	 */
	private void place(Canvas g, Bounds r, int x, int y, int w, int h, boolean selected) {
		// One renderer serves every row, so its focus and bounds are reset each time. Containers
		// lay out before painting, so their children follow the new bounds.
		setRowFocus(r, selected);
		r.setX(x);
		r.setY(y);
		r.setWidth(w);
		r.setHeight(h);
		if (r instanceof PaintListener) {
			((PaintListener) r).layoutContainer();
			r.paint(g);
		} else {
			r.paintComponent(g);
		}
	}

	/**
	 * A renderer of the selected row paints in the selected colours, its parts too.
	 */
	private static void setRowFocus(Bounds r, boolean selected) {
		r.setFocus(selected);
		if (r instanceof PaintListener) {
			PaintListener p = (PaintListener) r;
			for (int i = 0; i < p.getComponentCount(); i++) {
				setRowFocus(p.getComponent(i), selected);
			}
		}
	}

	public Dimension getListSize(Table t) {
		Dimension row = t.getRowSize(false);
		// At least one row high, even when empty.
		return new Dimension(row.getWidth(), row.getHeight() * Math.max(1, t.getItemCount()));
	}

	// ---- text

	private static String shown(TextArea ta, String line) {
		// With the 65536 bit set, each character shows as '*'. The length is kept, so the cursor
		// still lines up.
		if ((ta.getConstraint() & 65536) == 0) {
			return line;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < line.length(); i++) {
			sb.append('*');
		}
		return sb.toString();
	}

	public void drawTextArea(Canvas g, TextArea ta) {
		SkinPart s = ta.getStyle();
		TextRenderer f = fontOf(ta);
		g.setPaint(f);
		g.setColor(fgOf(ta));
		int x = ta.getX() + s.getPadding(1);
		// Lines move up by the scroll amount; each sits font height plus line spacing below the
		// last.
		int y = ta.getY() + s.getPadding(0) - ta.getScrollY();
		int lh = f.getHeight() + ta.getLineSpacing();
		int n = ta.getLineCount();
		for (int i = 0; i < n; i++) {
			g.drawString(shown(ta, ta.getLineAt(i)), x, y + i * lh);
		}
		if (ta.isEditable() && ta.hasFocus()) {
			outline(g, ta.getX(), ta.getY(), ta.getWidth() - 1, ta.getHeight() - 1);
		}
	}

	public Dimension getTextAreaSize(TextArea ta, boolean pref) {
		SkinPart s = ta.getStyle();
		TextRenderer f = fontOf(ta);
		// The preferred size uses the actual rows; otherwise there are enough rows for every line
		// and at least getRows.
		int rows = pref ? ta.getActualRows() : Math.max(ta.getRows(), ta.getLineCount());
		// The width allows getColumns of the widest character.
		int w = f.charWidth(TextArea.getWidestChar()) * ta.getColumns();
		int h = (f.getHeight() + ta.getLineSpacing()) * rows;
		return new Dimension(w + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
	}

	public void drawTextField(Canvas g, Combiner m) {
		drawTextArea(g, m);
	}

	/**
	 * The cursor of a field edited in place.
	 */
	public void drawTextFieldCursor(Canvas g, Combiner m) {
		// Native input draws its own cursor, and only a focused field shows one.
		if (m.isNativeInput() || !m.hasFocus()) {
			return;
		}
		TextRenderer f = fontOf(m);
		String t = m.getText();
		// The cursor is clamped to the text: position 9 in a 5-character text sits after the last
		// character. It is measured on the shown text, so masked text puts it after the stars.
		int c = Math.max(0, Math.min(m.getCursorPosition(), t.length()));
		int x = m.getX() + m.getStyle().getPadding(1) + f.stringWidth(shown(m, t.substring(0, c)));
		int y = m.getY() + m.getStyle().getPadding(0);
		g.setColor(fgOf(m));
		g.drawLine(x, y, x, y + f.getHeight());
	}

	public Dimension getTextFieldSize(Combiner m) {
		return getTextAreaSize(m, true);
	}

	public boolean isDefaultSmoothScrolling() {
		return false;
	}

	// ---- progress

	public void drawProgress(Canvas g, ProgressBar p) {
	}

	public Dimension getProgressSize(ProgressBar p, boolean v) {
		return new Dimension(0, 0);
	}
}
