package unnamed;

/**
 * Creates the default parent of a parameter source.
 */
public interface ParameterSourceFactory
{
	public ParameterSource create();
}
