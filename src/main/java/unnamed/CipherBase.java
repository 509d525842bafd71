package unnamed;

/**
 * Base of the buffered block ciphers: the engine, a one-block buffer and the direction.
 */
public class CipherBase
{
	protected byte[] buffer;
	protected int bufOff;
	protected boolean encrypting;
	protected BlockCipherEngine cipher;

	public int getBlockSize()
	{
		return cipher.getBlockSize();
	}

	/**
	 * Clears the buffer and resets the engine.
	 */
	public void reset()
	{
		// Zeroes the old bytes so no partial block outlives a reset; bufOff 0 then marks the
		// buffer empty.
		for (int i = 0; i < buffer.length; i++)
		{
			buffer[i] = 0;
		}
		bufOff = 0;
		cipher.reset();
	}
}
