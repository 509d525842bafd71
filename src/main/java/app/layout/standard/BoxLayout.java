/*
 * Stacks the container's components in index order along one axis, giving each its preferred
 * length along the axis and the full content extent across it, less margins. An axis of 2 stacks
 * top to bottom; any other value stacks left to right.
 */
package app.layout.standard;

import geometry.Dimension;

import unnamed.Bounds;
import unnamed.PaintListener;

/**
 * Arranges components on the screen one after another, from left to right
 * or from top to bottom
 * 
 */
public class BoxLayout extends Layout
{
		
	private int axis;
	
	public BoxLayout(int axis) {
		this.axis = axis;
	}
	
	@Override
	public void layoutContainer(final PaintListener this_) {
		// mxe and mye are the content width and height inside the gaps and paddings.
		int mxe = this_.getWidth()-this_.getLeftGap()-this_.getStyle().getPadding(3)-this_.getStyle().getPadding(1);
		int mye = this_.getHeight()-this_.getTopGap()-this_.getStyle().getPadding(2)-this_.getStyle().getPadding(0);
		int ex = this_.getStyle().getPadding(1);
		int ey = this_.getStyle().getPadding(0);
		
		int count = this_.getComponentCount();
		for(int i=0;i<count;i++) {
			Bounds comp = this_.getComponent(i);
			
			if(axis == 2) { // VERTICAL
				int my = mye;
				int h = comp.getPreferredHeight();
				
				ey += comp.getStyle().getMargin(0);
				
				// Once the running position reaches the content height, later components get
				// height 0, and one that would overrun is clipped. Example: content height 100,
				// start 0, no margins, preferred 60 each: heights 60, 40, then 0.
				if(ey >= my)
					h = 0;
				else if(ey + h > my)
					h = my - ey - comp.getStyle().getMargin(2);
				
				// Flexible components are further capped at the container's available height.
				if(comp.isHeightFlexible() && h > this_.getAvailableHeight())
					h = this_.getAvailableHeight();
			
				comp.setWidth(mxe-comp.getStyle().getMargin(1)-comp.getStyle().getMargin(3));
				comp.setHeight(h);
				comp.setX(ex+comp.getStyle().getMargin(1));
				comp.setY(ey);
				
				// The next component starts after this one's actual height plus its bottom margin.
				ey += comp.getHeight()+comp.getStyle().getMargin(2);
			}
			else { //HORIZONTAL
				int mx = mxe;
				int w = comp.getPreferredWidth();
				
				ex += comp.getStyle().getMargin(1);
				
				if(ex >= mx)
					w = 0;
				else if(ex + w > mx)
					w = mx - ex - comp.getStyle().getMargin(3);
				
				if(comp.isWidthFlexible() && w > this_.getAvailableWidth())
					w = this_.getAvailableWidth();
				
				comp.setWidth(w);
				comp.setHeight(mye-comp.getStyle().getMargin(0)-comp.getStyle().getMargin(2));
				comp.setX(ex);
				comp.setY(ey+comp.getStyle().getMargin(0));
				
				ex += comp.getWidth()+comp.getStyle().getMargin(3);
			}
		}
	}
	
	@Override
	public Dimension preferredLayoutSize(final PaintListener this_) {
		int mxe=0, mye=0;
		
		int count = this_.getComponentCount();
		for(int i=0;i<count;i++) {
			Bounds comp = this_.getComponent(i);
			
			if(axis == 2) { // VERTICAL
				// Preferred size sums lengths along the axis, margins included, and takes the
				// largest across it; a flexible component's share is capped at the available size.
				int h = comp.getPreferredHeight() + comp.getStyle().getMargin(0) + comp.getStyle().getMargin(2);
				
				if(comp.isHeightFlexible() && h > this_.getAvailableHeight())
					h = this_.getAvailableHeight();
				
				mye += h;
				mxe = Math.max(mxe, comp.getPreferredWidth()+
						comp.getStyle().getMargin(1)+comp.getStyle().getMargin(3));
			}
			else {
				int w = comp.getPreferredWidth() + comp.getStyle().getMargin(1) + comp.getStyle().getMargin(3);
				
				if(comp.isWidthFlexible() && w > this_.getAvailableWidth())
					w = this_.getAvailableWidth();
					
				mxe += w;
				mye = Math.max(mye, comp.getPreferredHeight()+
						comp.getStyle().getMargin(0)+comp.getStyle().getMargin(2));
			}
		}
		
		return new Dimension(mxe+this_.getStyle().getPadding(1)+this_.getStyle().getPadding(3),
				mye+this_.getStyle().getPadding(0)+this_.getStyle().getPadding(2));
	}
}
