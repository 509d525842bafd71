package unnamed;

/**
 * A Diffie-Hellman private value x within its group.
 */
public class DhPrivateKey
	implements Params
{
	private Blob x;
	private KeyParams params;

	public DhPrivateKey(Blob x, KeyParams params)
	{
		this.x = x;
		this.params = params;
	}

	public Blob getX()
	{
		// The stored value itself is returned; no copy is made here.
		return x;
	}

	public KeyParams getParams()
	{
		return params;
	}
}
