package unnamed;

/**
 * A Diffie-Hellman public value y = g^x mod p within its group.
 */
public class DhPublicKey
	implements Params
{
	private Blob y;
	private KeyParams params;

	public DhPublicKey(Blob y, KeyParams params)
	{
		this.y = y;
		this.params = params;
	}

	public Blob getY()
	{
		// This is the value sent to the peer; it is returned as stored.
		return y;
	}

	public KeyParams getParams()
	{
		return params;
	}
}
