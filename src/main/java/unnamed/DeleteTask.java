package unnamed;

/**
 * Deletes the marked entries of a browser after the user confirms, directories with all they
 * hold, then lists the current directory again.
 */
public class DeleteTask extends AbstractTask {

    private final FileBrowserPanel browser;
    private final FileNode[] files;
    private String result;

    public DeleteTask(SyncApplication app, FileBrowserPanel browser, FileNode[] files) {
        super(app);
        this.browser = browser;
        this.files = files;
    }

    public void execute() throws CodedException2 {
        String answer = askChoice("Confirm", "Delete " + files.length
            + (files.length == 1 ? " selection" : " selections") + " ?", new String[] { "Ok", "Cancel" }, -1);
        // Any answer but "Ok" throws code 26 before anything is deleted.
        if (!"Ok".equals(answer))
            throw new CodedException2(26);
        for (int i = 0; i < files.length; i++) {
            // Checked one entry at a time, so entries before a virtual one are already deleted
            // when this throws.
            if (files[i].isVirtual())
                throw new CodedException2(76, "Cannot modify filesystem root.");
            setStatus(Messages.getMessage(96) + " " + files[i].toString());
            files[i].getFileSystem().delete(files[i], this);
        }
        FileNode dir = browser.getCurrentDirectory();
        // The list is refreshed only when a current directory is set; result stays null if any
        // step throws.
        if (dir != null)
            browser.setDirectory(dir, browser.getFactory().list(dir, false, this));
        result = "Deleting complete.";
    }

    public String getResult() {
        return result;
    }

    public AbstractFileSystem[] getFileSystems() {
        return new AbstractFileSystem[] { browser.getFactory() };
    }
}
