package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract transport layer for exchanging bytes between a client and a server.
 *
 */
public abstract class StreamTransport {

    /**
     * These stay null until a subclass assigns them, so the getters can return null before then.
     */
    protected InputStream input = null;
    protected OutputStream output = null;

    /**
     * Initialization with the address of the server.
     *
     * @param host server host
     * @param port server port
     * @param config configuration
     * @throws CodedException2 on error
     */
    public abstract void connect(String host, int port, ConfigNode config) throws CodedException2;

    /**
     * Close this transport stream and cleanup.
     */
    public abstract void close();

    /**
     * Get the output stream to write to.
     * @return OutputStream
     */
    public OutputStream getOutput() {
        return output;
    }

    /**
     * Get the input stream to read from.
     * @return InputStream
     */
    public InputStream getInput() {
        return input;
    }
}
