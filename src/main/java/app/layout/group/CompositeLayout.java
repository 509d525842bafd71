package app.layout.group;

import geometry.Rect;

import unnamed.Canvas;
import unnamed.Painter;

public class CompositeLayout implements Painter
{
	
	private Painter[] children;

	public CompositeLayout(Painter[] children) {
		this.children = children;
	}
	
	public Painter[] getChildren() {
		return children;
	}

	/**
	 * Instead of handling the call itself, passes it on to each of its children in order
	 */
	@Override
	public void paint(Canvas on, final Rect rect) {
		// Every child gets the same canvas and rect, in array order. A null array throws
		// NullPointerException.
		for(int i=0;i<children.length;i++) {
			children[i].paint(on, rect);
		}
	}
}
