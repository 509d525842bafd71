package unnamed;

/**
 * Combines any two widgets into nothing; it always returns null.
 */
final class NullCombiner extends Combiner {
   protected Widget combine(Widget first, Widget second) {
      return null;
   }
}
