package unnamed;

import event.ActionEvent;
import event.ActionListener;

/**
 * Listener for modal display events.  Captures the result button and sets it to the given button array.
 *
 */
class ResultCapture implements ActionListener {

    private final Button[] slots;
    private final OwnerWindow owner;

    ResultCapture(OwnerWindow owner, Button[] slots) {
        this.owner = owner;
        this.slots = slots;
    }

    /**
     * Sync on the button results array and store the event's source if it is a button.
     */
    public void onAction(ActionEvent event) {
        Widget source = event.getSource();
        if (source != null && source instanceof Button) {
            synchronized (slots) {
                slots[0] = (Button) source;
                slots.notify();
            }
        }
    }
}
