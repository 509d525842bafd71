package unnamed;

/**
 * Adapter for one link of a connection chain: a direct TCP connection to the profile's host and
 * port when there is no parent, else a connection through the parent's proxy (SOCKS4a, SOCKS5,
 * HTTP(S) CONNECT or an SSH gate's direct-tcpip channel).
 */
public class MainAdapter extends Adapter
{
	/** The SSH session to this adapter's host when it is an SSH gate, once opened. */
	private Session gate = null;

	public MainAdapter(Adapter parent, ConfigNode here)
	{
		super(parent, here);
	}

	/**
	 * Opens a channel to HOST:portId, or to the profile's PORT when portId is -1.
	 */
	public BaseChannel open(int portId, LoginInfo ui) throws CodedException2
	{
		ConfigNode target = getTarget();
		int port = portId;
		if (port == -1)
		{
			try
			{
				// trim() lets a PORT with surrounding spaces through. Any failure while reading or
				// parsing it becomes code 76.
				port = Integer.parseInt(target.get(ConfigNode.PORT).trim());
			}
			catch (Exception e)
			{
				throw new CodedException2(76, "invalid port: " + target.get(ConfigNode.PORT));
			}
		}
		Adapter proxy = getParent();
		if (proxy == null)
		{
			BaseChannel channel = new BaseChannel(target);
			channel.connect(target.get(ConfigNode.HOST), port, ui);
			return channel;
		}
		// Types are compared as primitive bytes, so equal values match even when the boxed objects
		// differ.
		byte type = proxy.getTarget().getType().byteValue();
		if (type == ConfigNode.TYPE_SOCKS4.byteValue())
			return new SocksProxyConnector(0, target, proxy, port).connect(ui);
		if (type == ConfigNode.TYPE_SOCKS5.byteValue())
			return new SocksProxyConnector(1, target, proxy, port).connect(ui);
		if (type == ConfigNode.TYPE_HTTPS_PROXY.byteValue() || type == ConfigNode.TYPE_HTTP_PROXY.byteValue())
			return HttpConnectionHandler.openTunnel(proxy, target.get(ConfigNode.HOST), port, ui);
		if (type == ConfigNode.SSH_GATE.byteValue())
		{
			// An SSH_GATE parent must be a MainAdapter, or the cast throws. Every channel opened
			// through that parent shares its one session.
			SshTunnelChannel channel = ((MainAdapter) proxy).openGate(ui).openDirectChannel();
			channel.openChannel(target.get(ConfigNode.HOST), port, ui);
			return channel;
		}
		// Any other parent type cannot carry a connection and fails with the same code 76.
		throw new CodedException2(76, "not a proxy: " + proxy.getTarget().get(ConfigNode.NAME));
	}

	/**
	 * The SSH session to this gate, connected through this adapter on first use.
	 */
	synchronized Session openGate(LoginInfo ui) throws CodedException2
	{
		// A new session is built when there is none or the old one has dropped, so a lost gate
		// reconnects on next use. Because the method is synchronized, concurrent callers never
		// build two.
		if (gate == null || gate.getSession() == null || !gate.getSession().isConnected())
		{
			gate = new Session(getTarget(), this);
			gate.connect(ui);
		}
		return gate;
	}

	/**
	 * Closes the gate's session, if any, then the parents.
	 */
	public void close()
	{
		synchronized (this)
		{
			if (gate != null)
				gate.disconnect();
			// Cleared so that the next openGate builds a fresh session.
			gate = null;
		}
		super.close();
	}
}
