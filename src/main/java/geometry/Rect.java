/*
 * Holds an integer rectangle as a position plus a Dimension. It tests whether another rectangle or
 * a point lies inside, and whether another rectangle overlaps. Edges count as inside for the
 * containment tests but not for overlap. The position can be changed in place, and the size
 * through the Dimension that getSize returns.
 */
package geometry;

public class Rect {

    private int x;
    private int y;
    private Dimension size;

    public Rect() {
        this.size = new Dimension();
    }

    /**
     * Keeps the given Dimension itself, so later changes to that Dimension also resize this Rect.
     */
    public Rect(int ax, int ay, Dimension asize) {
        this.x = ax;
        this.y = ay;
        this.size = asize;
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.size = new Dimension(width, height);
    }

    /**
     * Builds a new Dimension from the other's width and height, so the copy never shares a Dimension with
     * its source.
     */
    public Rect(Rect other) {
        this(other.getX(), other.getY(), other.getSize().getWidth(), other.getSize().getHeight());
    }

    public Dimension getSize() {
        return this.size;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public String toString() {
        return new StringBuffer().append("x = ").append(this.x).append(" y = ").append(this.y).append(" size = ").append(this.size).toString();
    }

    public void setX(int ax) {
        this.x = ax;
    }

    public void setY(int ay) {
        this.y = ay;
    }

    public boolean contains(Rect rect) {
        return contains(rect.x, rect.y, rect.size.getWidth(), rect.size.getHeight());
    }

    /**
     * Every edge test is inclusive, so a rectangle contains itself. For example, (0,0,10,10)
     * contains (5,5,5,5) because 0+10 >= 5+5 on both axes.
     */
    public boolean contains(int ax, int ay, int awidth, int aheight) {
        return this.x <= ax && this.y <= ay && this.x + this.size.getWidth() >= awidth + ax && this.y + this.size.getHeight() >= aheight + ay;
    }

    /**
     * The right and bottom edges count as inside, so (0,0,10,10) contains the point (10,10).
     */
    public boolean containsPoint(int px, int py) {
        return this.x <= px && this.y <= py && this.x + this.size.getWidth() >= px && this.y + this.size.getHeight() >= py;
    }

    public boolean intersects(int ax, int ay, int awidth, int aheight) {
        int bx1 = ax;
        int by1 = ay;
        int bb2 = awidth;
        int bh2 = aheight;
        int aw2 = this.size.getWidth();
        int ah2 = this.size.getHeight();

        return intersects(this.x, this.y, aw2, ah2, bx1, by1, bb2, bh2);
    }

    /**
     * Each far edge must lie strictly past the other rectangle's near edge, so touching rectangles
     * don't overlap. With (0,0,10,10) and (10,0,5,5), xw1 = 10 is not greater than x2 = 10, so the
     * result is false. A zero or negative width or height on either side always gives false.
     */
    public static boolean intersects(int ax1, int ay1, int aw1, int ah1,
            int ax2, int ay2, int aw2, int ah2) {
        int w2 = aw2;
        int h2 = ah2;
        if (w2 <= 0 || h2 <= 0 || aw1 <= 0 || ah1 <= 0) {
            return false;
        }

        int x2 = ax2;
        int y2 = ay2;
        int xw2 = x2 + w2;
        int yh2 = y2 + h2;
        int x1 = ax1;
        int y1 = ay1;
        int xw1 = x1 + aw1;
        int yh1 = y1 + ah1;
        // the "< start" checks allow for integer overflow
        return (xw2 < x2 || xw2 > x1) && (yh2 < y2 || yh2 > y1)
                && (xw1 < x1 || xw1 > x2) && (yh1 < y1 || yh1 > y2);
    }
};
