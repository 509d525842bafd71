package unnamed;

/**
 * Byte stream that supports writing, reading into a buffer, and closing.
 */
public interface ByteStream {
	public String getName();

	public int size();

	public void writeByte(byte b);

	public void writeBytes(byte[] arr, int start, int len);

	public int readBytes(byte[] dst, int bytes);

	public void close();
}
