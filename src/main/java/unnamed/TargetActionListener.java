/*
 * If the event comes from the stored button, the host's context is destroyed; otherwise the host's
 * parent is shown again.
 */
package unnamed;

import event.EventHandler;
import event.UiEvent;

class TargetActionListener implements EventHandler {
	private final Button target;
	private final ExitConfirmAction host;
	
	TargetActionListener(ExitConfirmAction owner, Button b) {
		host = owner;
		target = b;
	}

	public void handle(UiEvent event) {
				if(event.getComponent() == target)
					ExitConfirmAction.getContext(host).destroy();
				else
				{
					ExitConfirmAction.getParent(host).show();
				}
	}
	
}
