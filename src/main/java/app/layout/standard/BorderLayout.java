/*
 * Places up to five components in named slots of a container: addLayoutComponent fills a slot by
 * key, layoutContainer sizes and positions them, and preferredLayoutSize computes the space they
 * want. Layout runs top and bottom first, then right and left, then center, and each step shrinks
 * the free area the next one gets. Margins 0 and 2 and paddings 0 and 2 apply vertically; 1 and 3
 * apply horizontally.
 */
package app.layout.standard;

import geometry.Dimension;

import unnamed.Bounds;
import unnamed.PaintListener;

/**
 * Arranges components around a container. If no components are placed on top
 * or at the bottom, these area slots will be filled with the components at the left
 * and right. If there are no components at the left or right, the area
 * will be filled with center.
 * 
 */
public class BorderLayout extends Layout
{
	
	private Bounds north, south, center, west, east;
	
	@Override
	public void addLayoutComponent(Object key, Bounds comp, PaintListener con) {
		Bounds old = null;
		// Keys compare case-sensitively, and a null or unknown key throws before any slot changes.
		if("Center".equals(key)) {
			old = center;
			center = comp;
		}
		else if("North".equals(key)) {
			old = north;
			north = comp;
		}
		else if("South".equals(key)) {
			old = south;
			south = comp;
		}
		else if("East".equals(key)) {
			old = east;
			east = comp;
		}
		else if("West".equals(key)) {
			old = west;
			west = comp;
		}
		else
			throw new IllegalArgumentException("cannot add to layout: unknown constraint: "+key);
		
		// A different component already in the slot is removed from the container; re-adding the
		// same component removes nothing.
		if(old != null && old != comp)
			con.removeComponent(old);
	}
	
	@Override
	public void removeLayoutComponent(Bounds comp) {
		// Matches by identity and clears only the first slot holding comp; a component in no slot
		// is ignored.
		if(comp == center)
			center = null;
		else if(comp == north)
			north = null;
		else if(comp == south)
			south = null;
		else if(comp == east)
			east = null;
		else if(comp == west)
			west = null;
	}
	
	@Override
	public Object getConstraints(Bounds comp) {
		// Any component in none of the other four slots, null included, reports "West".
		if(comp == center)
			return "Center";
		else if(comp == north)
			return "North";
		else if(comp == south)
			return "South";
		else if(comp == east)
			return "East";
		else
			return "West";
	}
	
	@Override
	public void layoutContainer(final PaintListener this_) {
		// ex and ey start at paddings 0 and 1. mx is the height less the top gap and padding 2,
		// and my is the width less the left gap and padding 3.
		int ex = this_.getStyle().getPadding(0), ey = this_.getStyle().getPadding(1),
			mx = this_.getHeight() - this_.getTopGap() - this_.getStyle().getPadding(2),
			my = this_.getWidth() - this_.getLeftGap() - this_.getStyle().getPadding(3);
		// ma caps the preferred width of the east and west columns, and na caps the preferred
		// height of the north and south rows.
		int ma = this_.getAvailableWidth(), na = this_.getAvailableHeight();
		
		// Example: width 200, left gap 0, all paddings 5 and zero margins give ey 5 and my 195, so
		// north is 190 wide at x 5; with preferred height 20 it sits at y 5 and ex becomes 25.
		if (north != null) {
			layoutRow(north, my, ey, na);
			north.setY(ex+north.getStyle().getMargin(0));
			ex += north.getHeight()+north.getStyle().getMargin(0)+north.getStyle().getMargin(2);
		}
		if (south != null) {
			layoutRow(south, my, ey, na);
			south.setY(mx-south.getHeight()-south.getStyle().getMargin(2));
			mx -= south.getHeight() + south.getStyle().getMargin(0) + south.getStyle().getMargin(2);
		}
		// East and west run after north and south, so their height covers only the band between ex
		// and mx; east also pulls my in before center is sized.
		if (east != null) {
			layoutColumn(east, ma, mx, ex);
			east.setX(my-east.getWidth()-east.getStyle().getMargin(3));
			my -= east.getWidth()+east.getStyle().getMargin(1)+east.getStyle().getMargin(3);
		}
		if (west != null) {
			layoutColumn(west, ma, mx, ex);
			west.setX(ey+west.getStyle().getMargin(1));
			ey += west.getWidth() + west.getStyle().getMargin(1) + west.getStyle().getMargin(3);
		}
		if (center != null) {
			center.setWidth(my-ey-center.getStyle().getMargin(1)-center.getStyle().getMargin(3));
			center.setHeight(mx-ex-center.getStyle().getMargin(0)-center.getStyle().getMargin(2));
			center.setX(ey+center.getStyle().getMargin(1));
			center.setY(ex+center.getStyle().getMargin(0));
		}
	}
	
	/**
	 * Height spans ey to my less vertical margins; the caller sets x.
	 */
	private void layoutColumn(Bounds comp, int na, int my, int ey) {
		comp.setWidth(Math.min(na,comp.getPreferredWidth()));
		comp.setHeight(my-ey-comp.getStyle().getMargin(0)-comp.getStyle().getMargin(2));
		comp.setY(ey+comp.getStyle().getMargin(0));
	}
	
	/**
	 * Width spans ex to mx less horizontal margins; the caller sets y.
	 */
	private void layoutRow(Bounds comp, int mx, int ex, int ma) {
		comp.setWidth(mx-ex-comp.getStyle().getMargin(1)-comp.getStyle().getMargin(3));
		comp.setHeight(Math.min(ma, comp.getPreferredHeight()));
		comp.setX(ex+comp.getStyle().getMargin(1));
	}
	
	@Override
	public Dimension preferredLayoutSize(final PaintListener this_) {
		// Sides and center sit side by side, so their widths add and the tallest sets the height;
		// north and south stack, so their heights add and the widest row sets the width. Example:
		// east 30, west 20, center 100 give 150, and a north 180 wide raises it to 180.
		Dimension ret = new Dimension(0,0);
		
		if (east != null) {
			ret.setWidth(east.getPreferredWidth()+
				east.getStyle().getMargin(1)+east.getStyle().getMargin(3));
			ret.setHeight(Math.max(east.getPreferredHeight() +
						east.getStyle().getMargin(0)+east.getStyle().getMargin(2),
				ret.getHeight()));
		}
		if (west != null) {
			ret.setWidth(ret.getWidth()+west.getPreferredWidth()+
				west.getStyle().getMargin(1)+west.getStyle().getMargin(3));
			ret.setHeight(Math.max(west.getPreferredHeight() +
						west.getStyle().getMargin(0)+west.getStyle().getMargin(2),
				ret.getHeight()));
		}
		if (center != null) {
			ret.setWidth(ret.getWidth()+center.getPreferredWidth()+
				center.getStyle().getMargin(1)+center.getStyle().getMargin(3));
			ret.setHeight(Math.max(center.getPreferredHeight() +
						center.getStyle().getMargin(0)+center.getStyle().getMargin(2),
				ret.getHeight()));
		}
		if (north != null) {
			ret.setWidth(Math.max(north.getPreferredWidth() +
					north.getStyle().getMargin(1)+north.getStyle().getMargin(3),
				ret.getWidth()));
			ret.setHeight(ret.getHeight()+north.getPreferredHeight() +
					north.getStyle().getMargin(0)+north.getStyle().getMargin(2));
		}
		if (south != null) {
			ret.setWidth(Math.max(south.getPreferredWidth() +
					south.getStyle().getMargin(1)+south.getStyle().getMargin(3),
				ret.getWidth()));
			ret.setHeight(ret.getHeight()+south.getPreferredHeight() +
					south.getStyle().getMargin(0)+south.getStyle().getMargin(2));
		}
		ret.setWidth(ret.getWidth()+this_.getStyle().getPadding(1)+this_.getStyle().getPadding(3));
		ret.setHeight(ret.getHeight()+this_.getStyle().getPadding(0)+this_.getStyle().getPadding(2));
		return ret;
	}
}
