package unnamed;

import anim.Animation;
import anim.Motion;
import ui.skin.SkinPart;

/**
 * Slides the "Click to edit" picture of a field out of view; when the motion ends it removes
 * itself from the screen and frees the field for the next hint.
 */
class EditHint implements Animation {

	private final EditableField field;
	private final Motion motion;
	/**
	 * A shared one-element flag; once true, both methods stop, also for other holders of the
	 * array.
	 */
	private final boolean[] done;
	private final Component screen;
	private final SkinPart skin;
	private final Image picture;

	EditHint(EditableField field, Motion motion, boolean[] done, Component screen, SkinPart skin, Image picture) {
		this.field = field;
		this.motion = motion;
		this.done = done;
		this.screen = screen;
		this.skin = skin;
		this.picture = picture;
	}

	public boolean animate() {
		if (done[0]) {
			return false;
		}
		if (motion.isFinished()) {
			// Set before removal so a paint arriving in between draws nothing.
			done[0] = true;
			screen.removeAnimation(this);
			EditableField.setEditor(field, null);
			field.repaint();
			return false;
		}
		field.repaint();
		return true;
	}

	/**
	 * Draws the picture in the field's parent coordinates, sliding down as the motion runs.
	 */
	public void paint(Canvas g) {
		if (done[0]) {
			return;
		}
		int x = field.getX() + skin.getPadding(1);
		// Field y 50, padding 2, height 30 and motion value 10 put the picture at 72.
		int y = field.getY() + skin.getPadding(0) + field.getHeight() - motion.getValue();
		g.drawWith(picture, x, y);
	}
}
