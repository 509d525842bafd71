/*
 * Gets notified with the new width and height after a size change.
 */
package event;

public interface SizeListener {

    public void onSizeChanged(int width, int height);
}
