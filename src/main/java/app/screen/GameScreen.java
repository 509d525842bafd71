/*
 * Forwards every key, pointer, size and visibility callback of this GameCanvas to static handlers
 * on GameController, passing the controller given at construction so the handlers know which
 * instance the event belongs to. getGraphics caches the first Graphics the canvas returns and
 * hands that same object back on every later call.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/** Displayable screen for the game */
class GameScreen extends GameCanvas {

	private final GameController controller;

	private Graphics graphics;

	GameScreen(GameController controller) {
		// Passing false keeps game-action key events flowing to keyPressed and keyReleased instead
		// of suppressing them.
		super(false);
		this.controller = controller;
	}

	public Graphics getGraphics() {
		if (graphics == null) {
			graphics = super.getGraphics();
		}
		return graphics;
	}

	protected void keyPressed(int keyCode) {
		GameController.onKeyPressed(this.controller, keyCode);
	}

	protected void keyReleased(int keyCode) {
		GameController.onKeyReleased(this.controller, keyCode);
	}

	protected void pointerDragged(int x, int y) {
		GameController.onPointerDragged(this.controller, x, y);
	}

	protected void pointerPressed(int x, int y) {
		GameController.onPointerPressed(this.controller, x, y);
	}

	protected void pointerReleased(int x, int y) {
		GameController.onPointerReleased(this.controller, x, y);
	}

	protected void sizeChanged(int w, int h) {
		GameController.onSizeChanged(this.controller, w, h);
	}

	protected void hideNotify() {
		GameController.onHideNotify(this.controller);
	}

	protected void showNotify() {
		GameController.onShowNotify(this.controller);
	}
}
