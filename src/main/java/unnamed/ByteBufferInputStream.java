/*
 * Serves bytes from a window of an array without copying it, tracking a read position, an
 * exclusive limit and one mark; reset returns to the mark, which starts at the window's offset.
 */
package unnamed;

import java.io.InputStream;

/**
 * InputStream reading from a region of a byte array, with mark/reset support.
 */
public class ByteBufferInputStream extends InputStream {
	private byte[] buffer;
	private int position;
	private int mark;
	private int limit;

	public ByteBufferInputStream(final byte[] buf) {
		setBuffer(buf, 0, buf.length);
	}

	public void setBuffer(final byte[] buf) {
		setBuffer(buf, 0, buf.length);
	}

	public byte[] getBuffer() {
		return this.buffer;
	}
	/**
	 * An offset equal to the array length is accepted and yields an empty stream; a length running
	 * past the array is clamped, so an array of 10 with off 4 and len 20 gives limit 10 and 6
	 * available.
	 */
	public void setBuffer(final byte[] buf, final int off, final int len) {
		if(off < 0 || len < 0 || off > buf.length) throw new IllegalArgumentException();
		this.buffer = buf;

		this.limit = off + len;
		if(limit > buffer.length) {
			limit = buffer.length;
		}

		this.position = off;
		this.mark = position;
	}

	public ByteBufferInputStream(final byte[] buf, final int off, final int len) {
		setBuffer(buf, off, len);
	}

	@Override
	public synchronized int available() {
		return limit - position;
	}

	@Override
	public synchronized void mark(final int readLimit) {
		this.mark = position;
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public synchronized int read() {
		if(position<limit) {
			return buffer[position++] & 0xFF;
		}
		return -1;
	}

	@Override
	public synchronized int read(final byte[] dest, final int destOff, int len) {
		if(position>=limit) {
			return -1;
		}

		len = Math.min(limit-position, len);
		System.arraycopy(this.buffer, this.position, dest, destOff, len);
		position += len;
		return len;
	}

	public synchronized int getPosition() {
		return position;
	}

	@Override
	public synchronized void reset() {
		position = mark;
	}

	@Override
	public synchronized long skip(final long n) {
		// A negative count skips nothing and returns 0.
		final long len = Math.min(limit - position, n < 0 ? 0 : n);
		position += (int)len;
		return len;
	}

}
