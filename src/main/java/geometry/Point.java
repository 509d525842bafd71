package geometry;

/**
 * A point on the screen.
 */
public class Point {

    private int x;
    private int y;

    /**
     * Nothing in this class changes x or y after construction.
     */
    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

}
