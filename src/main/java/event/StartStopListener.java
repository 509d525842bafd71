/*
 * Gets notified with the bounds involved when something opens or closes.
 */
package event;

import unnamed.Bounds;

public interface StartStopListener {

    public void onOpen(Bounds bounds);

    public void onClose(Bounds bounds);
}
