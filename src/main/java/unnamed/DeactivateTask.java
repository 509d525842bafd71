package unnamed;

/**
 * Leaves the connected task's screen on the dispatch thread.
 */
class DeactivateTask implements Runnable {
    private final LicenseBase context;

    /**
     * The license is kept as given; run acts on it later.
     */
    DeactivateTask(LicenseBase license) {
        context = license;
    }

    public void run() {
        context.deactivate();
    }
}
