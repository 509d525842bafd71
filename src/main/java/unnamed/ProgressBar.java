package unnamed;

/**
 * A progress indicator that the look and feel paints.
 */
public class ProgressBar extends Bounds {
}
