package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This stream provides buffered output from one of an
 * embedded stream. For performance reasons, you should use this 
 * stream if you are writing "character by character", or "byte by byte".
 * 
 */
public class BufferedSink extends FilterSink
{
	private byte[] buffer;
	private int count;

	public BufferedSink(OutputStream a)
	{
		this(a, 512);
	}

	public BufferedSink(OutputStream a, int size)
	{
		super(a);
		buffer = new byte[size];
	}

	public synchronized void flush() throws IOException
	{
		// An empty buffer skips the write; the wrapped stream is flushed either way.
		if(count != 0)
                this.out.write(buffer, 0, count);
		count = 0;
                this.out.flush();
	}

	public synchronized void write(int val) throws IOException
	{
		// A full buffer is flushed before storing another byte.
		if(count == buffer.length) flush();
		buffer[count] = (byte)(val & 0xFF);
		++count;
	}

	public synchronized void write(byte[] v, int offset, int length) throws IOException
	{
		// Writes that would fill the buffer skip it: pending bytes are flushed, then the array is
		// written directly.
		if(length < buffer.length - count)
		{
			System.arraycopy(v, offset, buffer, count, length);
			count += length;
		}
		else
		{
			flush();
                        this.out.write(v, offset, length);
		}
	}
}
