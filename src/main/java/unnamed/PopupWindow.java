package unnamed;

/**
 * A panel shown over a screen at the panel's own position; the screen paints it last and hands it
 * the keys while it is visible.
 */
public class PopupWindow {

	private final Component screen;
	private final Bounds content;
	private boolean visible;

	public PopupWindow(Component screen, Bounds content) {
		this.screen = screen;
		this.content = content;
	}

	public Bounds getContent() {
		return content;
	}

	/**
	 * Setting the current state again does nothing, so the screen never gets the popup added or
	 * removed twice; with no screen only the flag changes.
	 */
	public void setVisible(boolean visible) {
		if (this.visible == visible) {
			return;
		}
		this.visible = visible;
		if (screen == null) {
			return;
		}
		if (visible) {
			screen.addPopup(this);
		} else {
			screen.removePopup(this);
		}
		screen.repaint();
	}
}
