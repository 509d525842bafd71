/*
 * A Combiner whose combine ignores both buttons and always returns null.
 */
package unnamed;

final class NullCombiner extends Combiner {
   protected Button combine(Button first, Button second) {
      return null;
   }
}
