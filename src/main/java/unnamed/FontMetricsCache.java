/*
 * Measures text for a font handle and caches each character's width in a `Hashtable` keyed by
 * `CharWidthKey`. The measure methods sum `charWidth` over a range. Ascent, descent and leading
 * are asked of the app's graphics for the same handle on every call. `nullMetrics` is an instance
 * with a null handle.
 */
package unnamed;

import java.util.Hashtable;

class FontMetricsCache extends TextRenderer {
  private Object handle;
  static TextRenderer nullMetrics = new FontMetricsCache((Object) null);
  private final Hashtable widthCache = new Hashtable();
  // reused key for cache lookups
  private final CharWidthKey lookupKey = new CharWidthKey(this, 'x');

  public int charWidth(char ch) {
    this.lookupKey.character = ch;
    CharWidthKey entry = (CharWidthKey) this.widthCache.get(this.lookupKey);
    if (entry == null) {
      // On a miss a fresh key is stored as both key and value. Its `width` is whatever the new key
      // holds after construction.
      entry = new CharWidthKey(this, ch);
      this.widthCache.put(entry, entry);
    }

    return entry.width;
  }

  /**
   * `offset` is the first index read. For example, "abc" with offset 1 and length 2 sums the
   * widths of 'b' and 'c'.
   */
  public int measureChars(char[] chars, int offset, int length) {
    int total = 0;

    for (int i = 0; i < length; ++i) {
      total += this.charWidth(chars[i + offset]);
    }

    return total;
  }

  public int measureString(String text) {
    return this.measureRange(text, 0, text.length());
  }

  public int measureRange(String text, int offset, int length) {
    int total = 0;

    for (int i = 0; i < length; ++i) {
      total += this.charWidth(text.charAt(i + offset));
    }

    return total;
  }

  /**
   * Asks the graphics to create the font and keeps the returned handle.
   */
  public FontMetricsCache(int face, int style, int size) {
    this.handle = App.getInstance().getGraphics().createFont(face, style, size);
  }

  public FontMetricsCache(Object handle) {
    this.handle = handle;
  }

  public int getAscent() {
    return App.getInstance().getGraphics().getFontAscent(this.handle);
  }

  void drawChar(Canvas canvas, char ch, int x, int y) {
  }

  void drawChars(Canvas canvas, char[] chars, int offset, int length, int x, int y) {
  }

  public int getDescent() {
    return App.getInstance().getGraphics().getFontDescent(this.handle);
  }

  public int getLeading() {
    return App.getInstance().getGraphics().getFontLeading(this.handle);
  }

  Object getHandle() {
    return this.handle;
  }

  static Object getHandleOf(FontMetricsCache o) {
    return o.handle;
  }
}
