package unnamed;

/**
 * A message digest that also reports its name and output size.
 */
public interface MessageDigestExt
{
	String getAlgorithmName();

	/**
	 * Output size in bytes; the internal block length comes from getDigestLength instead.
	 */
	int getDigestSize();

	void update(byte in);

	void update(byte[] in, int inOff, int len);

	int doFinal(byte[] out, int outOff);

	void reset();

	/**
	 * Internal block length in bytes.
	 */
	int getDigestLength();
}
