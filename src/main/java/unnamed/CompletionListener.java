package unnamed;

import events.Event;
import events.Listener;

class CompletionListener implements Listener {

    private final boolean[] flag;

    private final SyncApplication parent;

    CompletionListener(final SyncApplication parent, final boolean[] clientDone) {
        this.parent = parent;
        this.flag = clientDone;
    }

    @Override
	public void onAction(final Event event) {
        synchronized (this.flag) {
            this.flag[0] = true;
            this.flag.notify();

        }
    }
}
