package unnamed;

/**
 * Rebuilds a filter list on the UI thread.
 */
class ReloadPanel implements Runnable {
    private final FilterListPanel panel;

    ReloadPanel(FilterListPanel panel) {
        this.panel = panel;
    }

    /**
     * Each run refreshes again, so queuing it twice refreshes twice.
     */
    public void run() {
        panel.refresh();
    }
}
