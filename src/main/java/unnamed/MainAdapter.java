package unnamed;

/**
 * Adapter for a direct TCP connection to the profile's host and port.
 */
public class MainAdapter extends Adapter
{
	public MainAdapter(Adapter parent, ConfigNode here)
	{
		super(parent, here);
	}

	/**
	 * Opens a socket to HOST:portId, or to the profile's PORT when portId is -1.
	 */
	public BaseChannel open(int portId, LoginInfo ui) throws CodedException2
	{
		ConfigNode target = getTarget();
		int port = portId;
		if (port == -1)
		{
			try
			{
				port = Integer.parseInt(target.get(ConfigNode.PORT).trim());
			}
			catch (Exception e)
			{
				throw new CodedException2(76, "invalid port: " + target.get(ConfigNode.PORT));
			}
		}
		BaseChannel channel = new BaseChannel(target);
		channel.connect(target.get(ConfigNode.HOST), port, ui);
		return channel;
	}
}
