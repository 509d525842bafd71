package unnamed;

/**
 * Lists a directory of a browser's file system and shows it in that browser; with a relative
 * name such as ".." the directory is resolved from the given one first.
 */
public class EnterDirectoryTask extends AbstractTask {

    private final FileBrowserPanel browser;
    private final FileNode directory;
    private final String relative;

    public EnterDirectoryTask(SyncApplication app, FileBrowserPanel browser, FileNode directory) {
        this(app, browser, directory, null);
    }

    public EnterDirectoryTask(SyncApplication app, FileBrowserPanel browser, FileNode directory, String relative) {
        super(app);
        this.browser = browser;
        this.directory = directory;
        this.relative = relative;
    }

    public void execute() throws CodedException2 {
        AbstractFileSystem fs = browser.getFactory();
        FileNode target = directory;
        // With no relative name, the given directory is listed as it is.
        if (relative != null)
            target = fs.resolve(directory, relative);
        setStatus("Listing " + target.toString());
        FileNode[] files = fs.list(target, false, this);
        // A null listing is shown as an empty directory rather than left unchanged.
        browser.setDirectory(target, files == null ? new FileNode[0] : files);
    }

    /**
     * The only file system this task works on is the browser's own.
     */
    public AbstractFileSystem[] getFileSystems() {
        return new AbstractFileSystem[] { browser.getFactory() };
    }
}
