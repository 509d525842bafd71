/*
 * Paints a background inside a clip rectangle, either by handing off to another painter or by
 * drawing the surface's skin itself. With a delegate, the overlay is painted first if set, and the
 * delegate gets the clip or, when tiled, the tile pattern's size at the origin. Without a
 * delegate, it fills the clip with the skin colour through the skin's mask, stretches the skin
 * image to the clip, or repeats the image across the clip.
 */
package unnamed;

import ui.skin.SkinPart;

import geometry.Dimension;
import geometry.Rect;

class PatternPainter implements Painter {
	private Component tilePattern;
	private Component overlayPattern;
	private boolean tiled;
	private Painter delegate;
	private final Bounds surface;

	public PatternPainter(Bounds surface) {
		this.surface = surface;
	}

	public PatternPainter(Bounds surface, Component pattern, Painter r) {
		this.surface = surface;
		this.delegate = r;
		this.tilePattern = pattern;
	}

	public void setTiled(boolean tiled) {
		this.tiled = tiled;
	}

	public void setOverlayPattern(Component overlay) {
		this.overlayPattern = overlay;
	}

	public Component getOverlayPattern() {
		return overlayPattern;
	}

	public void setTilePattern(Component tilePattern) {
		this.tilePattern = tilePattern;
	}

	public void paint(Canvas g, Rect clip) {
		if (delegate != null) {
			if (overlayPattern != null) {
				overlayPattern.paint(g);
			}
			Dimension skin = clip.getSize();
			int width = skin.getWidth();
			int height = skin.getHeight();
			int x = clip.getX();
			int y = clip.getY();
			if (tiled) {
				x = 0;
				y = 0;
				width = tilePattern.getWidth();
				height = tilePattern.getHeight();

				// In tiled mode the canvas is shifted up by its current y so the delegate paints
				// from the top, then shifted back.
				int offsetY = g.getY();
				g.moveBy(0, -offsetY);
				delegate.paint(g, new Rect(x, y, width, height));
				g.moveBy(0, offsetY);
			} else {
				delegate.paint(g, new Rect(x, y, width, height));
			}
		} else {
			SkinPart part = surface.getStyle();
			int left = clip.getX();
			int top = clip.getY();
			int width = clip.getSize().getWidth();
			int height = clip.getSize().getHeight();

			// An empty or inverted clip draws nothing.
			if (width <= 0 || height <= 0) {
				return;
			}
			Image backdrop = part.getImage();
			if (backdrop == null) {
				// An active and focused surface uses the selected background colour; any other
				// uses the normal one.
				if (surface.isActive() && surface.hasFocus()) {
					g.setColor(part.getSelectedBgColor());
					g.drawMasked(left, top, width, height, part.getMask());
				} else {
					g.setColor(part.getBgColor());
					g.drawMasked(left, top, width, height, part.getMask());
				}
			} else if (backdrop.getWidth() > 0 && backdrop.getHeight() > 0) {
				if (surface.getStyle().isStretched()) {
					// A scaled copy replaces the skin image only when its size differs from the
					// clip, so later paints at the same size reuse it.
					if (backdrop.getWidth() != width || backdrop.getHeight() != height) {
						part.setImage(backdrop.scale(width, height), true);
					}
					g.drawImage(part.getImage(), left, top);
				} else {
					int sourceWidth = backdrop.getWidth();
					int sourceHeight = backdrop.getHeight();
					// The loop runs while x <= width, so tiles can reach past the clip edge; an
					// image with no width or height is not drawn, as the loop would never end.
					for (int x = 0; x <= width; x += sourceWidth) {
						for (int y = 0; y <= height; y += sourceHeight) {
							g.drawImage(part.getImage(), left + x, top + y);
						}
					}
				}
			}
		}
	}
}
