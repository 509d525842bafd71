package unnamed;

import java.io.OutputStream;

/**
 * Growable byte array written as an output stream; the bytes stay reachable through getBytes, so
 * callers can fill or patch them in place and set the used length themselves.
 */
public class ByteBuffer extends OutputStream {
    private byte[] buf;
    private int count = 0;
    private int increment;

    public ByteBuffer(int size) {
        this(size, 0);
    }

    /**
     * A zero increment doubles the array whenever it must grow.
     */
    public ByteBuffer(int size, int increment) {
        // A size of zero or less still gets a 16 byte array, so doubling always has something to
        // grow from.
        buf = new byte[size > 0 ? size : 16];
        this.increment = increment;
    }

    public void ensureCapacity(int size) {
        if (size > buf.length) {
            // Grows by the increment, or doubles with none, but never to less than asked: a 16
            // byte array asked for 40 with no increment becomes 40, not 32.
            int grown = increment > 0 ? buf.length + increment : buf.length * 2;
            byte[] tmp = new byte[grown > size ? grown : size];
            // Only the first count bytes are carried over, so bytes patched beyond the used length
            // through getBytes are lost on growth.
            System.arraycopy(buf, 0, tmp, 0, count);
            buf = tmp;
        }
    }

    /**
     * Makes room for and claims the first size bytes as content.
     */
    public void ensureLength(int size) {
        ensureCapacity(size);
        count = size;
    }

    public void setLength(int length) {
        ensureCapacity(length);
        count = length;
    }

    public int size() {
        return count;
    }

    /**
     * This is the live array. It may be longer than size(), and growth replaces it, so a reference
     * held across a write can go stale.
     */
    public byte[] getBytes() {
        return buf;
    }

    public byte[] toByteArray() {
        byte[] result = new byte[count];
        System.arraycopy(buf, 0, result, 0, count);
        return result;
    }

    public void reset() {
        count = 0;
    }

    public void write(int b) {
        ensureCapacity(count + 1);
        buf[count++] = (byte) b;
    }

    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) {
        ensureCapacity(count + len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }
}
