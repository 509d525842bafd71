/*
 * IOException subtype signalling a protocol error, with or without a message.
 */
package unnamed;

import java.io.IOException;

public class ProtocolException extends IOException {
    private final Throwable cause = null;
    public ProtocolException() {
      super();
    }

    public ProtocolException(String msg) {
      super(msg);
    }

}
