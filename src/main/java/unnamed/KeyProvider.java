package unnamed;

/**
 * One side of a Diffie-Hellman key exchange: set the prime p, the generator g and the peer's
 * value f, then read the own public value e and the shared secret K.
 */
public interface KeyProvider
{
	/**
	 * p and g are needed before getPublicKey, and f as well before getK.
	 */
	void reset();

	/**
	 * The prime p, unsigned big-endian.
	 */
	void setP(byte[] bytes);

	/**
	 * The generator g.
	 */
	void setG(byte[] bytes);

	/**
	 * The peer's public value f.
	 */
	void setF(byte[] bytes);

	/**
	 * The own public value e = g^x mod p.
	 */
	byte[] getPublicKey();

	/**
	 * The shared secret K = f^x mod p.
	 */
	byte[] getK();
}
