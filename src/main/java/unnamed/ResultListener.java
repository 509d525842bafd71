/*
 * Takes UI events, stores the event's Button in slot 0 of a shared array and wakes one thread
 * waiting on that array; events without a Button are ignored.
 */
package unnamed;

import event.EventHandler;
import event.UiEvent;

class ResultListener implements EventHandler {
    private final Button[] results;
    private final AttachmentLauncher owner;

    ResultListener(AttachmentLauncher owner, Button[] results) {
        this.owner = owner;
        this.results = results;
    }

    public void handle(UiEvent event) {
        Button element = event.getComponent();
        if ((element == null) || (!(element instanceof Button))) return;
        // notify needs the array's monitor.
        synchronized (results) {
            results[0] = element;
            results.notify();
        }
    }
}
