/*
 * An exception whose message text is looked up from a numeric code through Messages, optionally
 * followed by one space and a detail string, and which may carry a wrapped cause and a fatal flag.
 * The cause is kept in its own field rather than handed to the superclass, so toString appends it
 * by hand. The flag defaults to false, and only the constructor taking detail and cause without a
 * flag copies it from a cause that is itself a CodedException2.
 */
package unnamed;

public class CodedException2 extends Exception {
    private boolean fatal = false;
    private Throwable wrapped = null;

    public CodedException2(int code) {
        super(Messages.getMessage(code));
    }

    public CodedException2(int code, String detail) {
        // A null detail is appended as the text "null" by StringBuffer.
        super(new StringBuffer().append(Messages.getMessage(code)).append(" ").append(detail).toString());
    }

    public CodedException2(int code, Throwable cause) {
        super(Messages.getMessage(code));
        wrapped = cause;
    }

    public CodedException2(int code, String detail, Throwable cause) {
        super(new StringBuffer().append(Messages.getMessage(code)).append(" ").append(detail).toString());
        wrapped = cause;
        // The (code, cause) constructor does not do this, so there the flag stays false even for a
        // fatal cause.
        if ((cause instanceof CodedException2)) {
            fatal = ((CodedException2) cause).isFatal();
        }
    }

    public CodedException2(int code, boolean fatal) {
        super(Messages.getMessage(code));
        this.fatal = fatal;
    }

    public CodedException2(int code, String detail, boolean fatal) {
        super(new StringBuffer().append(Messages.getMessage(code)).append(" ").append(detail).toString());
        this.fatal = fatal;
    }

    public CodedException2(int code, Throwable cause, boolean fatal) {
        super(Messages.getMessage(code));
        this.fatal = fatal;
        wrapped = cause;
    }

    public CodedException2(int code, String detail, Throwable cause, boolean fatal) {
        super(new StringBuffer().append(Messages.getMessage(code)).append(" ").append(detail).toString());
        this.fatal = fatal;
        wrapped = cause;
    }

    public Throwable getWrapped() {
        return wrapped;
    }

    public String toString() {
        String message = getMessage();
        // Guards against a null message so the result never starts with "null".
        if (message == null) message = "";
        if (getWrapped() != null) {
            // For example, message "Timeout" with a wrapped IOException("reset") gives "Timeout
            // java.io.IOException: reset".
            message = new StringBuffer().append(message).append(" ").append(getWrapped().toString()).toString();
        }
        return message;
    }

    /**
     * The flag is set for errors a retry may overcome (reconnect or resume).
     */
    public boolean isFatal() {
        return fatal;
    }
}
