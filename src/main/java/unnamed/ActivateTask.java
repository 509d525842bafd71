package unnamed;

/**
 * Leaves the connected task's screen on the dispatch thread.
 */
class ActivateTask implements Runnable {
    private final LicenseBase context;

    ActivateTask(LicenseBase license) {
        context = license;
    }

    public void run() {
        context.deactivate();
    }
}
