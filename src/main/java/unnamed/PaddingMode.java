package unnamed;

/**
 * Block padding scheme used by BufferedBlockCipher.
 */
public interface PaddingMode
{
	/**
	 * Receives the random source for schemes whose pad bytes are random.
	 */
	void init(RandomSource random) throws IllegalArgumentException;

	/**
	 * Pads in from inOff to its end and returns the number of bytes added.
	 */
	int addPadding(byte[] in, int inOff);

	/**
	 * Returns the number of pad bytes at the end of the block.
	 */
	int removePadding(byte[] in) throws InvalidCipherTextException;
}
