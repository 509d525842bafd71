package app.screen;

import unnamed.App;

/** 
 * Runs onEnter() after the current command processing
 * is finished, if the host's screen is still the current one.
 * 
 */
class DeferredAction implements Runnable {

	private final ScreenCommandListener handler;

	DeferredAction(ScreenCommandListener handler) {
		super();

		this.handler = handler;
	}

	public void run() {
		// The screen may have changed while the action was queued; onEnter() runs only if the
		// host's screen is still current.
		if (GameController.getHost(ScreenCommandListener.getOwner(handler)).getScreen() == App.getInstance().getCurrentScreen()) {
			GameController.getHost(ScreenCommandListener.getOwner(handler)).getScreen().refresh();
		}
	}
}
