package unnamed;

/**
 * Connects to a bookmark's server and lets the user pick a directory, which is written into the
 * edit form's base directory field.
 */
public class SessionConnectTask extends BrowseThread {

    private final TextArea field;

    public SessionConnectTask(SyncApplication app, ConfigNode address, TextArea field, boolean dirsOnly,
        String extensionFilter, AuthDialog listener) {
        super(app, address, dirsOnly, extensionFilter, listener);
        this.field = field;
    }

    public void execute() throws CodedException2 {
        // Only connects and waits; the chosen directory arrives through onBrowse.
        connectAndWait();
    }

    public void onBrowse(FileNode fe) throws CodedException2 {
        // A null entry leaves the field unchanged.
        if (fe != null)
            field.setText(fe.toString());
    }
}
