package unnamed;

/**
 * Receives the key presses and releases that a screen forwards to it while it is registered.
 */
public interface SelectionListener {

	void handleOpen(int keyCode);

	void handleClose(int keyCode);
}
