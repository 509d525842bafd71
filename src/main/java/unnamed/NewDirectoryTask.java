package unnamed;

/**
 * Asks for a name and creates that directory in the browser's current directory, then lists the
 * directory again.
 */
public class NewDirectoryTask extends AbstractTask {

    private final FileBrowserPanel browser;
    private String result;

    public NewDirectoryTask(SyncApplication app, FileBrowserPanel browser) {
        super(app);
        this.browser = browser;
    }

    public void execute() throws CodedException2 {
        FileNode dir = browser.getCurrentDirectory();
        AbstractFileSystem fs = browser.getFactory();
        // Refused when there is no current directory or it is virtual, which the message treats as
        // the filesystem root.
        if (dir == null || dir.isVirtual())
            throw new CodedException2(76, "Cannot modify filesystem root.");
        String name = askConfirm("New Directory", "Please enter directory name.", false, "");
        // A null answer ends the task quietly and leaves result null.
        if (name == null)
            return;
        name = name.trim();
        if (name.length() == 0)
            throw new CodedException2(76, "Invalid empty name.");
        // Backslashes count as separators too, so both "a\b" and "a/b" are refused; the name must
        // be a single path element.
        if (name.replace('\\', '/').indexOf('/') != -1)
            throw new CodedException2(76, "Invalid input.  No file separator allowed.");
        setStatus("Creating directory ..");
        fs.mkdir(dir, name, this);
        // Lists the directory again so the browser shows the new entry.
        browser.setDirectory(dir, fs.list(dir, false, this));
        result = "Directory created.";
    }

    public String getResult() {
        return result;
    }

    public AbstractFileSystem[] getFileSystems() {
        return new AbstractFileSystem[] { browser.getFactory() };
    }
}
