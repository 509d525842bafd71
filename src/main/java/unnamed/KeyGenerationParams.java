package unnamed;

/**
 * the random source and the strength (bit length) a key generator starts from.
 */
public class KeyGenerationParams {
  /**
   * Holds the random source and the strength; only the random source has a getter.
   */
  private RandomSource random;
  private int strength;

  /**
   * The strength is a bit length, e.g. 1024 for a 1024-bit prime.
   */
  public KeyGenerationParams(RandomSource random, int strength) {
    this.random = random;
    this.strength = strength;
  }

  public RandomSource getRandom() {
    return random;
  }
}
