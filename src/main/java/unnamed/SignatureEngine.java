package unnamed;

/**
 * Diffie-Hellman agreement: with the own private value, turns the peer's public value y into
 * the shared secret y^x mod p.
 */
public class SignatureEngine
{
	private PublicKeyBlob key;

	public void init(PublicKeyBlob key)
	{
		this.key = key;
	}

	public Blob sign(KeySignRequest pub)
	{
		Blob p = key.getParams().getBlob();
		if (!pub.getParams().getBlob().equals(p))
		{
			throw new IllegalArgumentException("Diffie-Hellman public key has wrong parameters.");
		}
		return pub.getBlob().modPow(key.getBlob(), p);
	}
}
