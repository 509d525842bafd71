package anim;

import unnamed.Canvas;

/**
 * Something that changes each tick.
 */
public interface Animation {
    /**
     * Steps the state by one tick; paint then draws what that step left.
     */
    public boolean animate();

    public void paint(Canvas g);
}
