package unnamed;

/**
 * Cipher parameters together with a random source, e.g. for padding.
 */
public class ParamsWithRandom
	implements Params
{
	private ByteSink random;
	private Params parameters;

	public ParamsWithRandom(Params parameters, ByteSink random)
	{
		this.random = random;
		this.parameters = parameters;
	}

	public ByteSink getRandom()
	{
		return random;
	}

	public Params getParameters()
	{
		return parameters;
	}
}
