/*
 * Runs a rename as a task. It prompts for a new name, checks it, fails with code 76 on a bad name
 * or an existing target, and otherwise renames through the node's file system. Then it flags the
 * browser for a refresh.
 */
package unnamed;

/**
 * Renames a file shown in the file browser.
 */
public class FileRenameAction extends AbstractTask {
    private FileBrowserPanel browser;

    private FileNode file;

    private AbstractFileSystem fileSystem;

    private String resultMessage;

    /**
     * Static, so all instances share it; each constructor resets it to the current name of its
     * file.
     */
    private static String newName = "";

    public FileRenameAction(SyncApplication activity, FileBrowserPanel browser,
            FileNode file) {
        super(activity);
        this.browser = browser;
        this.file = file;
        this.fileSystem = file.getFileSystem();
        this.newName = file.getEntryName();
    }

    public void execute() throws CodedException2 {
        // Virtual nodes are rejected before any prompt is shown.
        if (file.isVirtual()) {
            throw new CodedException2(76,
                    "Cannot modify filesystem root.");
        }

        newName = askConfirm("Rename", "Please enter new name.",
                false, newName == null ? "" : newName);

        // A null answer counts as cancel; the task ends with no result message.
        if (newName == null) {
            return;
        }

        newName = newName.trim();

        // if trimmed is the same as the original file name
        if (newName.equals(file.getEntryName())) {
            return;
        }

        if (newName.length() == 0) {
            throw new CodedException2(76,
                    "Invalid empty name.");
        }

        // Both separator styles become '/', so the checks below cover each of them.
        newName = newName.replace('\\', '/'); // win style

        if (newName.equals("/")) {
            throw new CodedException2(76,
                    "Cannot create file system root.");
        }

        // only a trailing separator is allowed
        int i;
        // "docs/" passes because its only '/' is at index 4, which is the last index; "a/b" fails
        // because its '/' is at index 1.
        if ((i = newName.indexOf('/')) != -1) {
            if (i != newName.length() - 1) {
                throw new CodedException2(76,
                        "Invalid input.  No file separator allowed.");
            }
        }
        FileNode currDir = browser.getCurrentDirectory();

        setStatus("Renaming ..");
        // The target is resolved against the browser's current directory for the existence check,
        // while rename itself receives only the bare name.
        FileNode dst = this.fileSystem.resolve(currDir, newName);

        if (this.fileSystem.exists(dst, this)) {
            throw new CodedException2(76,
                    "File or directory already exists, renaming failed.");
        }

        this.fileSystem.rename(file, newName, this);
        resultMessage = "Renaming complete.";
        browser.setRefreshPending(true);
    }

    public void release() {

    }

    public String getResult() {
        // Null unless execute reached the end.
        return resultMessage;
    }

    public AbstractFileSystem[] getFileSystems() {
        return new AbstractFileSystem[] { this.browser
                .getFactory() };
    }
}
