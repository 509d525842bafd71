/*
 * Check-box button that keeps a selected flag and flips it on click while enabled; drawing and
 * preferred size come from the current skin painter.
 */
package unnamed;

import ui.skin.Skins;
import geometry.Dimension;

public class CheckBoxWidget extends AbstractButton {
	private boolean selected = false;

	public CheckBoxWidget(String title)
	{
		this(title,(Image) null);
	}
	
	public CheckBoxWidget()
	{
		this("");
	}
	
	public CheckBoxWidget(String title, Image i) {
		super(title, i);
	}
	
	protected String getTypeName() {
		return "CheckBox";
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean s) {
		selected = s;
		// Repaints so the painter draws the new state.
		repaint();
		
	}

	
	void onClick() {
		// A disabled box keeps its state, but the click still goes to the superclass.
		if(isEnabled())
			selected = !isSelected();
		super.onClick();
	}
	
	public void paint(Canvas c) {
		Skins.getInstance().getPainter().drawCheckBox(c, this);
	}
	
	protected Dimension calcPreferredSize() {
		return Skins.getInstance().getPainter().getCheckBoxSize(this);
	}
	
	protected String describe() {
		return super.describe() + ", selected = " + selected;
	}

}
