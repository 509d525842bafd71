/*
 * Pairs a character with its width, measured once at construction through the app graphics for the
 * given font. Equality and hash use only the character, so two keys with the same character are
 * equal whatever their font or width.
 */
package unnamed;

/**
 * A character with its measured width; keys compare by character only.
 */
class CharWidthKey {
    char character;
    int width;
    private final FontMetricsCache font;

    CharWidthKey(FontMetricsCache font, char character) {
        this.font = font;
        width = 0;
        this.character = character;
        width = App.getInstance().getGraphics().charWidth(FontMetricsCache.getHandleOf(font), character);
    }

    public boolean equals(Object object) {
        if (!(object instanceof CharWidthKey)) {
            return false;
        }
        if (character != ((CharWidthKey) object).character) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The char widens to its int code, which keeps the hash consistent with equals.
        return character;
    }
}
