package unnamed;

/**
 * Marks a set of connection options.
 */
public interface Settings {
}
