/*
 * Callback that receives a boolean value each time a flag toggles.
 */
package unnamed;

public interface FlagListener {
    public void onToggled(boolean flag);
}
