package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * A button of a panel's button row that stands for a command: a click hands the command to the
 * panel's listener.
 */
public class MenuItem extends AbstractButton {

	private final Button command;

	/**
	 * Set by the panel; receives the command when this item is clicked.
	 */
	EventHandler listener;

	public MenuItem(Image icon, String text, Button command, EventHandler listener) {
		super(text, icon);
		this.command = command;
		this.listener = listener;
	}

	public Button getCommand() {
		return command;
	}

	/**
	 * Runs the button's own click handling first, then passes the command to the listener; with no
	 * listener set, only the button's own handling happens.
	 */
	void activate() {
		super.activate();
		if (listener != null) {
			listener.handle(new UiEvent(command));
		}
	}
}
