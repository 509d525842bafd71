package unnamed;

/**
 * Message digest: bytes are written in, the hash is read out into a buffer; close resets it.
 */
public interface Digest {
	public String getName();

	/**
	 * The hash length in bytes; callers make read buffers of this size.
	 */
	public int size();

	public void writeByte(byte b);

	public void writeBytes(byte[] arr, int start, int len);

	public int readBytes(byte[] dst, int bytes);

	public void close();
}
