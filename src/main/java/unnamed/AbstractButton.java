package unnamed;

import java.util.Vector;

import event.EventHandler;
import event.UiEvent;
import geometry.Dimension;
import ui.skin.Skins;

/**
 * A label that can be pressed: FIRE or a tap presses it, and the release clicks it, which fires
 * its action listeners with the button as the event's data.
 */
public class AbstractButton extends TextLabel {

	private Vector actionListeners = new Vector();
	private boolean pressed;

	public AbstractButton(String text) {
		this(text, null);
	}

	public AbstractButton(String text, Image icon) {
		super(text);
		if (icon != null) {
			setIcon(icon);
		}
		setFocusable(true);
	}

	protected String getTypeName() {
		return "Button";
	}

	protected String getLabelName() {
		return getTypeName();
	}

	public boolean isPressed() {
		return pressed;
	}

	public void addActionListener(EventHandler l) {
		// Null and duplicate listeners are ignored, so each listener is told once per click.
		if (l != null && !actionListeners.contains(l)) {
			actionListeners.addElement(l);
		}
	}

	/**
	 * Tells every action listener that this button was clicked.
	 */
	protected void fireActionEvent() {
		UiEvent e = new UiEvent(this);
		// The size is read on each pass, so a listener added while firing is called in the same
		// round.
		for (int i = 0; i < actionListeners.size(); i++) {
			((EventHandler) actionListeners.elementAt(i)).handle(e);
		}
	}

	void onPress() {
		pressed = true;
		repaint();
	}

	/**
	 * Release after a press: clicks the button.
	 */
	void onClick() {
		// Pressed is cleared before the listeners run, so they see the button released.
		pressed = false;
		repaint();
		activate();
	}

	/**
	 * The button's action.
	 */
	void activate() {
		fireActionEvent();
	}

	public void keyPressed(int keyCode) {
		// Game action 8 is FIRE.
		if (App.getInstance().getGameAction(keyCode) == 8) {
			onPress();
		}
	}

	public void keyReleased(int keyCode) {
		// A release only clicks after a press on this button; a release whose press went elsewhere
		// does nothing.
		if (App.getInstance().getGameAction(keyCode) == 8 && pressed) {
			onClick();
		}
	}

	public void pointerPressed(int x, int y) {
		onPress();
	}

	public void pointerReleased(int x, int y) {
		if (pressed) {
			onClick();
		}
	}

	public void paint(Canvas g) {
		Skins.getInstance().getPainter().drawButton(g, this);
	}

	protected Dimension calcPreferredSize() {
		return Skins.getInstance().getPainter().getButtonSize(this);
	}
}
