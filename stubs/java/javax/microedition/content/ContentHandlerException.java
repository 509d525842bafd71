/* Stand-in for the phone platform's JSR-211 (CHAPI) API, which MicroEmulator lacks and no package serves. */
package javax.microedition.content;

import java.io.IOException;

/**
 * Stand-in for the phone platform's JSR-211 (CHAPI) ContentHandlerException, which
 * MicroEmulator lacks: an IOException with an error code.
 */
public class ContentHandlerException extends IOException {

    /** no handler is registered for the request */
    public static final int NO_REGISTERED_HANDLER = 1;

    /** the type of the content is not known */
    public static final int TYPE_UNKNOWN = 2;

    private final int errorCode;

    public ContentHandlerException(String reason, int errorCode) {
        super(reason);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
