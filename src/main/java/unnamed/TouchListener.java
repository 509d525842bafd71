package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Handler a list's style holds for touch gestures: a press held long on the list reaches the
 * list's long-press hook through it.
 */
class TouchListener implements EventHandler {

	private final RadioGroupPanel panel;

	/**
	 * The second argument is ignored; only the panel is kept.
	 */
	TouchListener(RadioGroupPanel panel, Object unused) {
		this.panel = panel;
	}

	public void handle(UiEvent event) {
		panel.onLongPress();
	}
}
