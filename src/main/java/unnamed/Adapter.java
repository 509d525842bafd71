package unnamed;

/**
 * Opens channels to a configured target, optionally through a parent
 * adapter.
 */
public abstract class Adapter
{
	private ConfigNode target = null;
	private Adapter parent;

	/**
	 * Create a new Adaptor.
	 * @param parent Parent adapter, may be null.
	 * @param here The profile to associate the Adaptor with.
	 */
	public Adapter(Adapter parent, ConfigNode here)
	{
		target = here;
		this.parent = parent;
		// Fields are set before the null check, but a null profile still fails construction.
		if (here == null)
			throw new IllegalArgumentException("null target");
	}

	/**
	 * Returns the parent adapter.
	 */
	public Adapter getParent()
	{
		return parent;
	}

	/**
	 * Returns the profile this adapter is associated with.
	 */
	public ConfigNode getTarget()
	{
		return target;
	}

	/**
	 * Open an input or output via the Adaptor,
	 * @param portId the port to connect to
	 * @param ui <code>LoginInfo</code> that can provide user input.
	 * @return opened <code>BaseChannel</code>
	 */
	public abstract BaseChannel open(int portId, LoginInfo ui)
		throws CodedException2;

	/**
	 * Close the adaptor's resources.
	 */
	public void close()
	{
		Adapter parent = getParent();
		// Closing walks up the whole parent chain.
		if (parent != null) parent.close();
	}

	/**
	 * Connect to the default port.
	 */
	public BaseChannel openDefault(LoginInfo ui) throws CodedException2
	{
		// Port -1 stands for the default port; open must accept it.
		return open (-1, ui);
	}
}
