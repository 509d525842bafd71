package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Signals completion by setting the first element of a shared boolean array and waking one thread
 * waiting on that array's monitor, which must synchronize on the same array.
 */
class CompletionListener implements EventHandler {

    private final boolean[] flag;

    private final SyncApplication parent;

    CompletionListener(final SyncApplication parent, final boolean[] clientDone) {
        this.parent = parent;
        this.flag = clientDone;
    }

    @Override
	public void handle(final UiEvent event) {
        synchronized (this.flag) {
            this.flag[0] = true;
            this.flag.notify();

        }
    }
}
