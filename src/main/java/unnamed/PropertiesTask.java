package unnamed;

/**
 * Reads the attributes of one entry and shows them as the task's result.
 */
public class PropertiesTask extends AbstractTask {

    private final FileBrowserPanel browser;
    private final FileNode file;
    private String result;

    public PropertiesTask(SyncApplication app, FileBrowserPanel browser, FileNode file) {
        super(app);
        this.browser = browser;
        this.file = file;
    }

    public void execute() throws CodedException2 {
        setStatus("Reading attributes ..");
        // The attributes are read into the entry first, so describe() includes them in the result.
        file.getFileSystem().getAttributes(file, this);
        result = file.describe();
    }

    public String getResult() {
        return result;
    }

    /**
     * The browser's file system is the one this task uses.
     */
    public AbstractFileSystem[] getFileSystems() {
        return new AbstractFileSystem[] { browser.getFactory() };
    }
}
