package unnamed;

/**
 * Generator of a key pair: set the context, then generateKeyPair returns the pair (public,
 * private).
 */
public interface AsymmetricKeyPairGenerator
{
	/**
	 * Takes the parameters that generateKeyPair works from.
	 */
	void setContext(KeyGenerationParams context);

	Pair generateKeyPair();
}
