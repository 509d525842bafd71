package anim;

import unnamed.Bounds;
import unnamed.Canvas;

/**
 * A change from one widget to another drawn over several ticks.
 */
public interface Transition {

    /**
     * Receives the widget shown before the change and the one shown after it.
     */
    public void init(Bounds from, Bounds to);

    public void begin();

    /**
     * Advances one tick; false once the transition has finished.
     */
    public boolean tryShow();

    public void cleanup();

    public void draw(Canvas g);
}
