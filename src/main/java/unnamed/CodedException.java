package unnamed;

/**
 * General exception subclass with associated error code.
 * 
 */
public class CodedException extends Exception {

    public int code;
    private Throwable cause = null;

    public CodedException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * Return a string representation of the exception.
     * 
     * @return String representation
     */
    public String toString() {
        // Example: code 404 with message "missing" gives "404: missing".
        return code + ": " + getMessage();
    }
}
