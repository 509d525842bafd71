package unnamed;

/**
 * Builds the adapter that connects to a profile's server.
 */
public class AdapterFactory
{
	private AdapterFactory()
	{
	}

	public static Adapter create(ConfigNode profile) throws CodedException2
	{
		return new MainAdapter(null, profile);
	}
}
