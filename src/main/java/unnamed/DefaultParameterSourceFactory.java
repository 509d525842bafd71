package unnamed;

/**
 * Creates a source without parent, the root of a chain.
 */
public class DefaultParameterSourceFactory implements ParameterSourceFactory
{
	public ParameterSource create()
	{
		// Each call returns a new source; the null parent ends the chain.
		return new ChainedParameterSource(null);
	}
}
