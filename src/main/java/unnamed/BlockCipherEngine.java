package unnamed;

/**
 * A block cipher engine or mode: initialised with a direction and parameters, then processes one
 * block at a time.
 */
public interface BlockCipherEngine
{
	/**
	 * Must be called before processBlock. With forEncryption false the engine decrypts.
	 */
	void init(boolean forEncryption, Params params) throws IllegalArgumentException;

	/**
	 * processBlock reads and writes this many bytes per call.
	 */
	int getBlockSize();

	/**
	 * Processes one block from in at inOff into out at outOff and returns the bytes written.
	 */
	int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws ChannelException, IllegalStateException;

	void reset();
}
