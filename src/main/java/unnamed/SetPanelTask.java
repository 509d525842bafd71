package unnamed;

/**
 * Shows an override panel on the dispatch thread.
 */
class SetPanelTask implements Runnable {
    private final LicenseBase context;
    private final Component panel;

    SetPanelTask(LicenseBase license, Component panel) {
        context = license;
        this.panel = panel;
    }

    /**
     * The panel is fixed at construction; running again shows the same one.
     */
    public void run() {
        context.setOverridePanel(panel);
    }
}
