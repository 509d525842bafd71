package unnamed;

/**
 * Lifecycle of a session-bearing connection.
 */
public interface Connection {
    void start();

    void stop();

    AbstractFileSystem getSession();

    void close();

    String getName();

    /** Same as getName; the title the browser shows. */
    String getTitle();

    /** Same as getSession. */
    AbstractFileSystem getFactory();

    /** Same as stop: disconnects the file system. */
    void disconnect() throws CodedException2;

    /** Closes without waiting for the file system. */
    void forceClose();
}
