package unnamed;

/**
 * Input of the Diffie-Hellman key pair generator: the random source and the group.
 */
public class KeyGenParams
	extends KeyGenerationParams
{
	private KeyParams params;

	public KeyGenParams(RandomSource random, KeyParams params)
	{
		// The strength is the bit length of the prime p, so p must be set.
		super(random, params.getP().bitLength());
		this.params = params;
	}

	public KeyParams getParams()
	{
		return params;
	}
}
