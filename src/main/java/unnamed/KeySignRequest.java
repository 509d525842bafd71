package unnamed;

/**
 * A Diffie-Hellman public value y = g^x mod p within its group.
 */
public class KeySignRequest
	implements Params
{
	private Blob y;
	private KeyParams params;

	public KeySignRequest(Blob y, KeyParams params)
	{
		this.y = y;
		this.params = params;
	}

	public Blob getBlob()
	{
		return y;
	}

	public KeyParams getParams()
	{
		return params;
	}
}
