/*
 * Splits the content area into equal cells and fills them row by row, cols per row; integer
 * division drops leftover pixels.
 */
package app.layout.standard;

import geometry.Dimension;

import unnamed.Bounds;
import unnamed.PaintListener;

import ui.skin.SkinPart;

public class GridLayout extends Layout
{

	private int rows, cols;
	
	public GridLayout(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
	}

	@Override
	public void layoutContainer(final PaintListener this_) {
		int mx = this_.getWidth()-this_.getLeftGap()-this_.getStyle().getPadding(3)-this_.getStyle().getPadding(1),
			mxe = this_.getHeight()-this_.getTopGap()-this_.getStyle().getPadding(2)-this_.getStyle().getPadding(0),
			ex = this_.getStyle().getPadding(1), ey = this_.getStyle().getPadding(0);
		int count = this_.getComponentCount(), ra = 0;
		int sex = mx/cols;
		int sey;
		
		// Extra components fill further rows of cols cells each.
		if(count > rows*cols) {
			// Example: 7 components, 2 rows and 3 cols exceed 6 cells, so (7+2)/3 gives 3 rows,
			// each a third of the content height.
			sey = mxe/((count + cols - 1) / cols);
		}
		else sey = mxe/rows;
		
		for(int i=0;i<count;i++) {
			Bounds m = this_.getComponent(i);
			final SkinPart inset = m.getStyle();
			int ia = inset.getMargin(1), ib = inset.getMargin(0);
			// The column comes from the index modulo cols, and ra advances after each full row.
			int modulo = i % cols;
			m.setWidth(sex-ia-inset.getMargin(3));
			m.setHeight(sey-ib-inset.getMargin(2));
			m.setX(ex+modulo*sex+ia);
			m.setY(ey+ra*sey+ib);
			
			if ( (i+1) % cols == 0 )
				++ra;
		}
	}
	
	@Override
	public Dimension preferredLayoutSize(final PaintListener this_) {
		int mx = 0, mye = 0, count = this_.getComponentCount();
		
		for(int  i=0;i<count;i++) {
			Bounds m = this_.getComponent(i);
			mx = Math.max(mx, m.getPreferredWidth() +
				m.getStyle().getMargin(1)+m.getStyle().getMargin(3));
			mye = Math.max(mye, m.getPreferredHeight() +
				m.getStyle().getMargin(0)+m.getStyle().getMargin(2));
		}
		// The largest cell, margins included, is multiplied by cols and rows; with overflow the
		// row factor is count/rows+1, so 7 components and 2 rows give 4.
		if(cols > 1) mx *= cols;
		if(rows > 1)
		{
			if(count > rows*cols)	mye *= count / rows + 1;
			else					mye *= rows;
		}
		return new Dimension(mx+this_.getStyle().getPadding(1)+this_.getStyle().getPadding(3),
				mye+this_.getStyle().getPadding(0)+this_.getStyle().getPadding(2));
	}
}
