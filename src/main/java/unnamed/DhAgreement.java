package unnamed;

/**
 * Diffie-Hellman agreement: with the own private value, turns the peer's public value y into
 * the shared secret y^x mod p.
 */
public class DhAgreement
{
	private DhPrivateKey key;

	public void init(DhPrivateKey key)
	{
		this.key = key;
	}

	public Blob calculateAgreement(DhPublicKey pub)
	{
		Blob p = key.getParams().getP();
		// Keys over a different modulus are refused; only p takes part in this check, the
		// generator is not compared.
		if (!pub.getParams().getP().equals(p))
		{
			throw new IllegalArgumentException("Diffie-Hellman public key has wrong parameters.");
		}
		return pub.getY().modPow(key.getX(), p);
	}
}
