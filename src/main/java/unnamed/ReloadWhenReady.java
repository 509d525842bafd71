package unnamed;

/**
 * Fills a browser's list from its files on the UI thread.
 */
class ReloadWhenReady implements Runnable {
    private final FileBrowserPanel browser;

    ReloadWhenReady(FileBrowserPanel browser) {
        this.browser = browser;
    }

    /**
     * Each run fills the list again from the browser's current files.
     */
    public void run() {
        FileBrowserPanel.reloadFilesOf(browser);
    }
}
