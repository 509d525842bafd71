/*
 * Base for layouts: subclasses lay out and measure a container; by default no relayout is
 * requested, keyed adding throws, removal does nothing and constraints are null.
 */
package app.layout.standard;

import geometry.Dimension;

import unnamed.Bounds;
import unnamed.PaintListener;

public abstract class Layout
{
	
	public abstract void layoutContainer(PaintListener con);

	public abstract Dimension preferredLayoutSize(PaintListener con);

	public boolean needsRelayout() {
		return false;
	}
	
	public void addLayoutComponent(Object key, Bounds comp, PaintListener con) {
		throw new IllegalStateException("Layout doesn't support adding with arguments: " + getClass().getName());
	}
	
	public void removeLayoutComponent(Bounds comp) {}
	
	public Object getConstraints(Bounds comp) {
		return null;
	}
}
