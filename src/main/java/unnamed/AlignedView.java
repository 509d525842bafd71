/*
 * Draws one image at the top of the view, shifted within the view's width by an alignment code: 0
 * centres, 1 aligns left, 2 aligns right, and any other value draws nothing; the preferred size is
 * the screen width by the image height.
 */
package unnamed;

import geometry.Dimension;

/**
 * Paints a single image, aligned horizontally within the view's width.
 */
class AlignedView extends  Bounds
{
	private final Component uncriptedContext;
	private Image content;
	private int alignment;

	private AlignedView(Component uncrypted, Image uncriptedImage, int alignment)
	{
		uncriptedContext = uncrypted;
		content = uncriptedImage;
		this.alignment = alignment;
	}

	public void paint(Canvas canvas)
	{
		canvas.moveBy(getX(), getY());
		// The canvas origin is moved to the view's position and moved back in finally, so every
		// early return still undoes the shift.
		try {
			int containerWidth = getWidth();
			int delta = containerWidth - content.getWidth();
			if (containerWidth <= 0)
				return;

			// An image wider than the view is drawn at the left edge, whatever the alignment.
			if (delta < 0)
			{
				canvas.drawWith(content, 0, 0);
				return;
			}

			switch (alignment)
			{
				case 0: // centred
					// For example, a view width of 100 and an image width of 60 give a delta of
					// 40, so the image starts at x 20.
					canvas.drawWith(content, delta / 2, 0);
					break;
				case 1: // left
					canvas.drawWith(content, 0, 0);
					break;
				case 2: // right
					canvas.drawWith(content, delta, 0);
					break;
				default:
					break;
			}
		} finally {
			canvas.moveBy(-getX(), -getY());
		}
	}

	protected Dimension calcPreferredSize()
	{
		return new Dimension(App.getInstance().getScreenWidth(),
				content.getHeight());
	}

	AlignedView(Component uncrypted, Image uncriptedImage, int alignment, Marker access)
	{
		this(uncrypted, uncriptedImage, alignment);
	}
}
