package unnamed;

class TaskRunnable2 implements Runnable {
    private final FileBrowserPanel owner;

    TaskRunnable2(FileBrowserPanel ownerPane) {
        owner = ownerPane;
    }

    public void run() {
        // Runs on whichever thread executes this runnable.
        owner.updateButtons();
    }
}
