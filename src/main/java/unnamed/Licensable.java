package unnamed;

/**
 * Marks the application object that carries the licence state.
 */
public interface Licensable {
}
