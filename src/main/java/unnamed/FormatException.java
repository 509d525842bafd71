package unnamed;

/**
 * A checked exception, so callers must catch or declare it. It carries an optional detail message.
 */
public class FormatException extends Exception {

    public FormatException() {
    }

    /**
     * Constructs a new FormatException with the specified detail message.
     * @param detail the detail message.
     */
    public FormatException(String detail) {
        super(detail);
    }
}
