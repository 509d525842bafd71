package unnamed;

/**
 * Cipher parameters together with a random source, e.g. for padding.
 */
public class ParamsWithRandom
	implements Params
{
	private RandomSource random;
	private Params parameters;

	/**
	 * The inner parameters are kept as given, and getParameters returns them unwrapped.
	 */
	public ParamsWithRandom(Params parameters, RandomSource random)
	{
		this.random = random;
		this.parameters = parameters;
	}

	public RandomSource getRandom()
	{
		return random;
	}

	public Params getParameters()
	{
		return parameters;
	}
}
