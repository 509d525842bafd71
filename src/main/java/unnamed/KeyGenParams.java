package unnamed;

/**
 * Input of the Diffie-Hellman key pair generator: the random source and the group.
 */
public class KeyGenParams
	extends NodeBinding
{
	private KeyParams params;

	public KeyGenParams(ByteSink random, KeyParams params)
	{
		super(random, params.getP().bitLength());
		this.params = params;
	}

	public KeyParams getParams()
	{
		return params;
	}
}
