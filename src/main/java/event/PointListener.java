/*
 * Gets notified with the new x and y of a changed point.
 */
package event;

public interface PointListener {

    public void onPointChanged(int x, int y);
}
