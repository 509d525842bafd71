package unnamed;

/**
 * Sets the default panel on the dispatch thread.
 */
class SetDefaultTask implements Runnable {
    private final LicenseBase context;
    private final Component panel;

    SetDefaultTask(LicenseBase license, Component panel) {
        context = license;
        this.panel = panel;
    }

    /**
     * Both values are fixed at construction, so the panel set is decided when queued.
     */
    public void run() {
        context.setDefaultPanel(panel);
    }
}
