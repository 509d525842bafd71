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

    /** Closes without waiting for the file system. */
    void destroy();
}
