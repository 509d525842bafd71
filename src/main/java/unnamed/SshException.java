package unnamed;

/**
 * Exception thrown for general SSH errors.
 */
public class SshException extends Exception {
    /**
     * Set only by the two-argument constructor; null otherwise.
     */
    private Throwable cause = null;

    /**
     * Default constructor for exception.
     */
    public SshException() {
        super();
    }

    /**
     * Constructs a SSH exception with a message string.
     *
     * @param s a message string
     */
    public SshException(String s) {
        super(s);
    }

    /**
     * Constructs a SSH exception with a message string and
     * a causing exception.
     *
     * @param s     a message string
     * @param cause a causing exception
     */
    public SshException(String s, Throwable cause) {
        super(s);
        this.cause = cause;
    }

    /**
     * @return the causing exception, or null
     */
    public Throwable getCause() {
        return cause;
    }

}
