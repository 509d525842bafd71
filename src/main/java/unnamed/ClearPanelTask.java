package unnamed;

/**
 * Removes the override panel on the dispatch thread.
 */
class ClearPanelTask implements Runnable {
    /**
     * The license whose override panel is cleared when this task runs.
     */
    private final LicenseBase context;

    ClearPanelTask(LicenseBase license) {
        context = license;
    }

    public void run() {
        context.clearOverridePanel();
    }
}
