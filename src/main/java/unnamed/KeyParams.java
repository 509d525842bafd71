package unnamed;

/**
 * Diffie-Hellman group: prime p, generator g, optional order q and the private value length l in
 * bits (0: any value below p - 1).
 */
public class KeyParams
	implements Params
{
	private Blob p;
	private Blob g;
	private Blob q;
	private int l;

	/**
	 * q may be null when the order is not known. The values are kept as given and are not checked.
	 */
	public KeyParams(Blob p, Blob g, Blob q, int l)
	{
		this.p = p;
		this.g = g;
		this.q = q;
		this.l = l;
	}

	/**
	 * The prime p.
	 */
	public Blob getP()
	{
		return p;
	}

	/**
	 * The generator g.
	 */
	public Blob getG()
	{
		return g;
	}

	/**
	 * The private value length in bits.
	 */
	public int getL()
	{
		return l;
	}
}
