package unnamed;

/**
 * A screen whose list is built from stored data and can be built again after a task changed it.
 */
public interface Configurable {

	/**
	 * Rebuilds the screen from the stored data.
	 */
	public void reload();
}
