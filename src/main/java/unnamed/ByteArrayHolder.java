/*
 * Keeps its own copy of a byte range taken at construction, so later changes to the source array
 * do not reach getData.
 */
package unnamed;

public class ByteArrayHolder
    implements Params
{
	private byte[] data;

	public ByteArrayHolder(byte[]   data)
	{
		this(data, 0, data.length);
	}

	public ByteArrayHolder(byte[]   data, int offset, int length)
	{
		this.data = new byte[length];
		System.arraycopy(data, offset, this.data, 0, length);
	}

	public byte[] getData()
	{
		return data;
	}
}
