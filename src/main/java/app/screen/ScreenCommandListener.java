/*
 * Reacts to commands on the owner's text box. On the save command it passes the host and the
 * entered text to App.saveEditedText. For any command from that box, it then clears the box, marks
 * the frame loop done and queues a DeferredAction through App.invokeLater.
 */
package app.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import unnamed.App;

/** 
 * Handles screen commands from text box
 * 
 */
class ScreenCommandListener implements CommandListener {

	private final GameController owner;

	ScreenCommandListener(GameController window) {
		super();

		owner = window;
	}

	public void commandAction(Command c, Displayable s) {
		// Commands from any other displayable are ignored.
		if (s == GameController.getTextBox(owner)) {
			if (c == GameController.getSaveCommand()) {
				String newName = GameController.getTextBox(owner).getString();
				App.getInstance().saveEditedText(GameController.getHost(owner), newName);
			}

			GameController.setTextBox(owner, null);

			// Stop the frame loop
			GameController.getFrameLoop(owner).setDone(true);

			// Invoke onEnter() after the current
			// command processing is finished
			App.getInstance().invokeLater(new DeferredAction(this));
		}
	}

	static GameController getOwner(ScreenCommandListener listener) {
		return listener.owner;
	}
}
