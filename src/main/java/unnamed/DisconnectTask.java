/*
 * Stops and unregisters open connections, and asks the user which one when there is not exactly
 * one open. execute shows a ConnectionChooser and waits on the results array until notified, then
 * reads results[0]: null means the choice was cancelled, a name starting with "all(" keeps every
 * connection, and any other name narrows the list to the matching connection. Each selected
 * connection is stopped, or destroyed if stopping throws, and then removed. Afterwards the main
 * menu appears if no current connection remains, and getResult reports how many connections were
 * closed.
 */
package unnamed;

/**
 * Task for disconnecting session.
 *
 * @see AbstractTask
 *
 */
public class DisconnectTask extends AbstractTask {

    private static final Logger LOG = Logger.getLogger(DisconnectTask.class);

    private final String[] results = new String[1];
    private String status;
    private Connection connection = null;

    /**
     * DisconnectTask constructor
     *
     * @param app application
     * @param connection connection to close when the choice is cancelled, may be <code>null</code>
     */
    public DisconnectTask(SyncApplication app, Connection connection) {
        super(app);
        this.connection = connection;
    }

    /**
     * Disconnect all connections, or a selected connection.
     *
     * @see ConnectionChooser
     */
    public void execute() throws CodedException2 {
        Connection[] connections = Application.getConnections();
        // Zero open connections also take the chooser path, not only two or more.
        if (connections.length != 1) {
            getApplication().deactivate();

            // wait for the chooser to store the selection in results[0]
            synchronized (results) {
                // The chooser is shown while the lock on results is held, so a notify on that
                // monitor cannot be issued between showing the chooser and starting the wait.
                new ConnectionChooser(this, getApplication(), connections).show();
                try {
                    // Any exception during the wait is swallowed; execution then continues with
                    // whatever results[0] holds.
                    results.wait();
                } catch (Exception e) {
                }
            }

            // A null selection counts as a cancel: the connection given to the constructor, if
            // any, is closed and nothing is disconnected.
            if (results[0] == null) {
                if (connection != null) {
                    connection.close();
                }
                return;
            }

            getApplication().connect(this, getProgressPanel());

            // The prefix test ignores case, so "ALL(3)" keeps the whole list. When no connection
            // name matches, the full list is also kept and every connection is disconnected.
            if (!results[0].toLowerCase().startsWith("all(")) {
                for (int i = 0; i < connections.length; i++) {
                    if (connections[i].getName().equals(results[0])) {
                        connections = new Connection[]{connections[i]};
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < connections.length; i++) {
            setStatus("Disconnecting " + connections[i].getName());
            try {
                // If stop throws, destroy is used instead; the finally block removes the
                // connection from Application either way.
                connections[i].stop();
            } catch (Throwable t) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("problem disconnecting. ", t);
                }
                connections[i].destroy();
            } finally {
                Application.removeConnection(connections[i]);
            }
        }

        status = "Connections closed: " + connections.length;

        // Runs after removal: with no current connection left, the main menu is shown and the
        // dispatcher mode is set to 0; otherwise the current connection is closed.
        Connection current = Application.getCurrent();
        if (current == null) {
            MainMenu main = new MainMenu(getApplication());
            main.show();
            Dispatcher.getInstance().setMode(0);
        } else {
            current.close();
        }
    }

    public AbstractFileSystem[] getFileSystems() {
        return null;
    }

    public void cancel() {
    }

    public String getResult() {
        return status;
    }

    static String[] getResults(DisconnectTask task) {
        return task.results;
    }
}
