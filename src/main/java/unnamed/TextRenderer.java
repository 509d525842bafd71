package unnamed;

/**
 * A font: measures characters and draws them through a Canvas. get() gives the device's system
 * fonts; the default renderer is the one widgets use when their style names none.
 */
public abstract class TextRenderer {

    private static TextRenderer defaultRenderer;

    public static TextRenderer getDefault() {
        if (defaultRenderer == null) {
            // Created lazily with face, style and size 0: the MIDP system face, plain style,
            // medium size.
            defaultRenderer = new FontMetricsCache(0, 0, 0);
        }
        return defaultRenderer;
    }

    public static void setDefault(TextRenderer renderer) {
        defaultRenderer = renderer;
    }

    /**
     * The system font of the face, style and size (MIDP Font constants).
     */
    public static TextRenderer get(int face, int style, int size) {
        // Each call builds a new renderer; nothing is cached here.
        return new FontMetricsCache(face, style, size);
    }

    public abstract int charWidth(char ch);

    abstract void drawChar(Canvas canvas, char ch, int x, int y);

    abstract void drawChars(Canvas canvas, char[] chars, int offset, int length, int x, int y);

    public int charsWidth(char[] chars, int offset, int length) {
        // The width is the sum of per-char widths. For example, 3 chars of width 6 give 18.
        int total = 0;
        for (int i = 0; i < length; i++) {
            total += charWidth(chars[offset + i]);
        }
        return total;
    }

    public int stringWidth(String text) {
        return stringWidth(text, 0, text.length());
    }

    public int stringWidth(String text, int offset, int length) {
        int total = 0;
        for (int i = 0; i < length; i++) {
            total += charWidth(text.charAt(offset + i));
        }
        return total;
    }

    public int getHeight() {
        // getHeight and getAscent are defined through each other. A subclass must override at
        // least one, or either call recurses without end.
        return getAscent() + getDescent();
    }

    /**
     * Height of one line of text including the leading.
     */
    public int getLineHeight() {
        return getHeight() + getLeading();
    }

    public int getAscent() {
        return getHeight() - getDescent();
    }

    public int getDescent() {
        // Descent and leading of 0 make the ascent equal the height and the line height equal the
        // height.
        return 0;
    }

    public int getLeading() {
        return 0;
    }

    /**
     * The colour the renderer draws in; system fonts draw in the canvas colour, black by default.
     */
    public int getColor() {
        return 0;
    }
}
