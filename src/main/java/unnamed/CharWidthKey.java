package unnamed;

/**
 * A character with its measured width; keys compare by character only.
 */
class CharWidthKey {
    char character;
    int width;
    private final CachedFont font;

    /**
     * The width is measured once, when the key is made.
     */
    CharWidthKey(CachedFont font, char character) {
        this.font = font;
        width = 0;
        this.character = character;
        width = Display.getInstance().getImplementation().charWidth(CachedFont.getNativeFont(font), character);
    }

    /**
     * Compares the character only; width and font are ignored, and hashCode matches that.
     */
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
        return character;
    }
}
