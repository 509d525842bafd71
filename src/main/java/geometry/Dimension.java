/*
 * Holds a mutable width and height pair, both zero by default. It prints as text and compares
 * field by field. Equal sizes give equal hashes: for width 2 and height 3, hashCode gives
 * (71*3+2)*71+3 = 15268.
 */
package geometry;

public class Dimension {

    private int width;
    private int height;

    public Dimension() {

    }

    public Dimension(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public void setWidth(int w) {
        this.width = w;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String toString() {
        return new StringBuffer().append("width = ").append(this.width).append(" height = ").append(this.height).toString();
    }

    public int hashCode() {
        int hash = 3;
        hash = 71 * hash + this.width;
        hash = 71 * hash + this.height;
        return hash;
    }

    public boolean equals(Object obj) {
        return ((Dimension) obj).width == this.width && ((Dimension) obj).height == this.height;
    }
};
