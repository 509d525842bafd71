/*
 * Keeps a thread in a loop of 50 ms timed waits on the controller's lock until setDone(true) is
 * called.
 */
package app.screen;

/** 
 * Waits on the controller's lock until it is marked done
 * 
 */
class FrameLoop implements Runnable {

	private final GameController controller;

	private boolean done;

	FrameLoop(GameController controller) {
		super();

		this.controller = controller;
	}

	public void run() {
		while (!done) {
			synchronized (controller.getLock()) {
				try {
					// The timeout makes the loop recheck done at least every 50 ms even when no
					// notify arrives.
					controller.getLock().wait(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setDone(boolean value) {
		done = value;

		// The notify wakes the waiting thread at once, so it sees the new flag value without
		// sitting out its current wait.
		synchronized (controller.getLock()) {
			controller.getLock().notify();
		}
	}
}
