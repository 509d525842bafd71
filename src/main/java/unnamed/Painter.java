package unnamed;

import geometry.Rect;

/**
 * Callback that receives a canvas and a rectangle.
 */
public interface Painter
{

    /**
     * @param c the canvas
     * @param rect the rectangle
     */
public void paint( Canvas c, Rect rect );
}
