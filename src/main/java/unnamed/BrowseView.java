package unnamed;

/**
 * Directory picker screen of a BrowseThread: shows the listed entries under the current path and
 * hands Up, Open, Select and Disconnect to the thread.
 */
class BrowseView extends AbstractPanel {

    private final BrowseThread thread;
    private String location = "";

    BrowseView(BrowseThread thread, SyncApplication app) {
        // Dir up doubles as the back command, so the back key goes to the parent directory through
        // the thread.
        super(app, -1);
        this.thread = thread;
        setTitle("Browse");
        Button up = BrowseThread.setUpEvent(thread, new Button("Dir up", app.getBackImage()));
        Button open = BrowseThread.setOpenEvent(thread, new Button("Open"));
        Button select = BrowseThread.setSelectEvent(thread, new Button("Select"));
        Button disconnect = BrowseThread.setDisconnectEvent(thread, new Button("Disconnect"));
        setBackCommand(up);
        setDefaultCommand(open);
        addCommand(up);
        addCommand(open);
        addCommand(select);
        addCommand(disconnect);
        setListener(thread);
    }

    public void setLocationText(String text) {
        // Only stored here; the text reaches the screen when refresh copies it into the title.
        location = text;
    }

    public void clearEntries() {
        getContent().removeAll();
    }

    BrowseView getEntryList() {
        return this;
    }

    public void addEntry(Object entry) {
        getContent().add(entry);
    }

    public Object getSelectedEntry() {
        return getContent().getSelectedItem();
    }

    /**
     * Shows the new listing under its path.
     */
    static void refresh(BrowseView view) {
        // The location becomes the title, so a path set after the last refresh is not shown until
        // the next one.
        view.setTitle(view.location);
        view.show();
    }
}
