package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Hands the button that was pressed on a waiting dialog to the thread that waits for it.
 */
class PasswordListener implements EventHandler {

    private final SyncApplication parent;

    private final Button[] selected;

    PasswordListener(final SyncApplication parent, final Button[] selected) {
        this.parent = parent;
        this.selected = selected;
    }

    public void handle(final UiEvent event) {
        // Locks the same array the waiting thread waits on, and notify wakes one waiter. Only slot
        // 0 is used.
        synchronized (this.selected) {
            this.selected[0] = event.getComponent();
            this.selected.notify();
        }
    }
}
