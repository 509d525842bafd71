package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Listener for modal display events.  Captures the result button and sets it to the given button array.
 *
 */
class ResultCapture implements EventHandler {

    private final Button[] slots;
    private final AttachmentLauncher owner;

    ResultCapture(AttachmentLauncher owner, Button[] slots) {
        this.owner = owner;
        this.slots = slots;
    }

    /**
     * Sync on the button results array and store the event's source if it is a button.
     */
    public void handle(UiEvent event) {
        Button source = event.getComponent();
        // The instanceof test also excludes null. The button is stored under the lock on slots,
        // and one thread waiting on that same array is woken.
        if (source != null && source instanceof Button) {
            synchronized (slots) {
                slots[0] = source;
                slots.notify();
            }
        }
    }
}
