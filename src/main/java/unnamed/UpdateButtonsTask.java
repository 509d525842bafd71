/*
 * Runnable whose only action is calling updateButtons on the given file browser panel.
 */
package unnamed;

class UpdateButtonsTask implements Runnable {
    private final FileBrowserPanel owner;

    UpdateButtonsTask(FileBrowserPanel ownerPane) {
        owner = ownerPane;
    }

    public void run() {
        owner.updateButtons();
    }
}
