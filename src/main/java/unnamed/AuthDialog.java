package unnamed;

import java.util.Vector;

/**
 * Base of the application's screens: a form that knows the application, is shown through it and
 * runs the save/restore hooks when it is shown.
 */
public class AuthDialog extends Component {

	private SyncApplication application;
	private Button backItem;
	private boolean dismissed;

	public AuthDialog(SyncApplication application) {
		super();
		this.application = application;
	}

	public SyncApplication getContext() {
		return application;
	}

	/**
	 * Called before another screen replaces this one.
	 */
	protected void saveState() {
	}

	/**
	 * Called each time this screen is shown.
	 */
	protected void restoreState() {
	}

	protected void setActive(boolean active) {
	}

	/**
	 * Called each time this screen is shown, after restoreState.
	 */
	protected void onRefresh() {
	}

	/**
	 * Called for each key pressed on this screen.
	 */
	protected void handleKey(int keyCode) {
	}

	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		// The base handling runs first, then the screen's own hook.
		handleKey(keyCode);
	}

	/**
	 * Paints the screen; screens that draw more override it and call it.
	 */
	protected void paintScreen(Canvas g) {
		super.paint(g);
	}

	public void paint(Canvas g) {
		paintScreen(g);
	}

	/**
	 * A list of the commands, for a menu of them.
	 */
	protected Table buildContextMenu(Vector commands) {
		Object[] items = new Object[commands.size()];
		commands.copyInto(items);
		return new Table(items);
	}

	/**
	 * Called when this screen leaves the display.
	 */
	protected void detach() {
		dismissed = true;
	}

	/**
	 * True once another screen replaced this one, until it is shown again.
	 */
	public boolean isDismissed() {
		return dismissed;
	}

	/**
	 * Called each time this screen is shown, after restoreState.
	 */
	protected void logSocketStatus() {
	}

	/**
	 * Makes this the application's screen. While a task shows its progress the screen comes up
	 * when the task ends.
	 */
	public void show() {
		// Without an application there is no outgoing screen to hand over from.
		Component current = application == null ? null : application.getActivePanel();
		// Showing the screen that is already current skips the save and detach step but still runs
		// the show hooks.
		if (current != this) {
			// The outgoing screen saves its state before it is deactivated and detached. Only
			// AuthDialog screens get these hooks.
			if (current instanceof AuthDialog) {
				AuthDialog d = (AuthDialog) current;
				d.saveState();
				d.setActive(false);
				d.detach();
			}
		}
		// Cleared before the hooks run, so isDismissed is false once the screen is shown again.
		dismissed = false;
		// Order of the hooks: restoreState, onRefresh, setActive(true), then logSocketStatus.
		restoreState();
		onRefresh();
		setActive(true);
		logSocketStatus();
		// Without an application the screen is displayed directly.
		if (application == null) {
			super.show();
			return;
		}
		// The application decides when the screen goes on the display, through showNow.
		application.setDefaultPanel(this);
	}

	/**
	 * Puts the screen on the display at once; the application calls it for the screen it shows.
	 */
	void showNow() {
		super.show();
	}

	/**
	 * Shows a message with an Ok button and waits until it is dismissed.
	 */
	public void showMessage(String title, String message) {
		Dialog.showMessage(title, message, 0, null, "Ok", null);
	}

	/* commands */

	/**
	 * The command of the back key; null removes the back role.
	 */
	public void setBackCommand(Button item) {
		backItem = item;
		super.setBackCommand(item);
	}

	public Button getBackItem() {
		return backItem;
	}

	public void removeItem(Button item) {
		// Forgets the back item once it is removed, so getBackItem does not return a removed
		// button.
		if (item == backItem)
			backItem = null;
		removeCommand(item);
	}

	public void clearItems() {
		backItem = null;
		super.clearItems();
	}
}
