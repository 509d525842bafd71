package unnamed;

import java.util.Vector;

/**
 * Builds the adapter that connects to a profile's server: one adapter per link, from the first
 * proxy the chain of PROXY names leads to, down to the profile itself.
 */
public class AdapterFactory
{
	private AdapterFactory()
	{
	}

	public static Adapter create(ConfigNode profile) throws CodedException2
	{
		Vector chain = new Vector();
		ConfigNode n = profile;
		while (true)
		{
			// The same node reached twice means the proxy names form a loop, which would otherwise
			// never end.
			if (chain.contains(n))
				throw new CodedException2(76, "Proxy loop at " + n.get(ConfigNode.NAME));
			// Inserting at the front orders the chain from the outermost proxy down to the
			// profile.
			chain.insertElementAt(n, 0);
			String proxy = n.get(ConfigNode.PROXY);
			// Null, empty or "NONE" ends the chain.
			if (proxy == null || proxy.length() == 0 || proxy.equals("NONE"))
				break;
			n = ConfigNode.find(proxy);
			if (n == null)
				throw new CodedException2(76, "No such proxy: " + proxy);
		}
		if (chain.size() > 1)
		{
			ConfigNode[] servers = new ConfigNode[chain.size()];
			chain.copyInto(servers);
			new ServerChain(servers).validateChain();
		}
		Adapter adapter = null;
		// Each adapter wraps the one before it; the first gets null. The chain holds at least the
		// profile, so the result is never null.
		for (int i = 0; i < chain.size(); i++)
			adapter = new MainAdapter(adapter, (ConfigNode) chain.elementAt(i));
		return adapter;
	}
}
