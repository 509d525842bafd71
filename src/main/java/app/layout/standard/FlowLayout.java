package app.layout.standard;

import geometry.Dimension;

import unnamed.Bounds;
import unnamed.PaintListener;

import ui.skin.SkinPart;

/**
 * Places components in rows and centers each one vertically within its row.
 * 
 */
public class FlowLayout extends Layout
{
	
	// 3 moves each row to the end, 4 centers it, any other value keeps it at the start
	private int alignment = 1;
	
	public FlowLayout() {}
	
	public FlowLayout(int align) {
		alignment = align;
	}
	
	@Override
	public void layoutContainer(final PaintListener this_) {
		int mxe, pye = 0, ey;
		int mx = ey = this_.getStyle().getPadding(1);
		mxe = this_.getWidth()-this_.getLeftGap()-this_.getStyle().getPadding(3)-mx;
		int my = this_.getStyle().getPadding(0),
			mx2e = mxe-this_.getStyle().getPadding(1),
			mx2 = this_.getHeight()-my-this_.getStyle().getPadding(2);
		int i=0,j=0;
		
		// Component heights below are capped at the container's available height.
		if(mx2 > this_.getAvailableHeight())
			mx2 = this_.getAvailableHeight();
		int count = this_.getComponentCount();
		while (i < count) {
			Bounds m = this_.getComponent(i);
			final SkinPart inset = m.getStyle();
			// The wrap test skips an empty row, so a component wider than the row is still placed,
			// alone on its own row.
			int mye2 = inset.getMargin(0)+inset.getMargin(2);
			
			// Sizes are set before the wrap test, so they apply in both branches.
			m.setWidth(Math.min(mx2e-(inset.getMargin(1)+inset.getMargin(3)), m.getPreferredWidth()));
			m.setHeight(Math.min(m.getPreferredHeight(), mx2-mye2));
			// the row is full: align it and start the next row with this component
			if (ey != this_.getStyle().getPadding(1) && ey+m.getPreferredWidth() >= mxe) {
				// The finished row covers components j up to i, exclusive. mxe-ey is its leftover
				// space, which alignment distributes.
				setAlignment(this_, this_.getStyle().getPadding(1), my, mxe-ey, pye, j, i);
				mx = this_.getStyle().getPadding(1);
				my += pye;
				m.setX(mx+inset.getMargin(1));
				m.setY(my+inset.getMargin(0));
				// The new row's height starts from this component alone.
				pye = m.getPreferredHeight()+inset.getMargin(0)+inset.getMargin(2);
				ey = mx+(m.getPreferredWidth()+inset.getMargin(3));
				j = i;
			} else {
				m.setX(ey+inset.getMargin(1));
				m.setY(my+inset.getMargin(0));
				ey += m.getPreferredWidth()+inset.getMargin(3);
				pye = Math.max(pye, m.getPreferredHeight()+mye2);
			}
			++i;
		}
		
		// The last row is aligned here. With no components, j and i are both 0 and nothing moves.
		setAlignment(this_, this_.getStyle().getPadding(1), my, mxe-ey, pye, j, i);
	}

	private void setAlignment(final PaintListener this_, int ey, int my, int i,
			int mr, int j, int cnt) {
		int qsize = i;
		
		// Adjust offset depending on alignment    
        switch (alignment) {
			// With 40 left over, centering shifts the row by 20 and end alignment by 40.
			case 4:	ey += qsize/2; break;
			case 3:	ey += qsize; break;
        }
        
		// shift the row's components by the offset and center them within the row height
		for(int k=j;k<cnt;++k) {
			Bounds m = this_.getComponent(k);
			// This adds to the position already set, which holds the padding and margin, so only
			// the alignment offset is added and each row must be aligned exactly once.
			m.setX(m.getX()+ey-this_.getStyle().getPadding(1));
			// Centers within the row height mr. A row 30 tall and a component 20 tall give an
			// offset of 5.
			m.setY(my + m.getStyle().getMargin(0) + (mr-m.getPreferredHeight())/2);
		}
	}

	@Override
	public Dimension preferredLayoutSize(final PaintListener this_) {
		int mx, mye=0, mr=0;
		
		int i=0, count = this_.getComponentCount();
		while (i < count) {
			Bounds m = this_.getComponent(i);

			mye = Math.max(mye, m.getPreferredHeight() +
				m.getStyle().getMargin(0)+m.getStyle().getMargin(2));
			mr += m.getPreferredWidth() +
				m.getStyle().getMargin(3) + m.getStyle().getMargin(1);
			++i;
		}
		// The preferred size places every component in a single row.
		mx = mr;
		return new Dimension(mx+this_.getStyle().getPadding(1)+this_.getStyle().getPadding(3),
				mye+this_.getStyle().getPadding(0)+this_.getStyle().getPadding(2));
	}
}
