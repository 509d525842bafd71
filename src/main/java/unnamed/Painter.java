package unnamed;

import graphics.Rect;

/**
 * Callback that receives a canvas and a rectangle.
 */
public interface Painter
{

    /**
     * @param c the canvas
     * @param rect the rectangle
     */
public void onEvent( Canvas c, Rect rect );
}
