package unnamed;

/**
 * Growable SSH data buffer: big-endian ints and longs, length-prefixed strings and mpints.
 * index is the write position, offset the read position.
 */
public class Transport
{
    byte[] data;
    int index;
    int offset;

    public Transport()
    {
        // The default room is 20480 bytes; ensureCapacity grows past that when needed.
        this(1024 * 10 * 2);
    }

    public Transport(int size)
    {
        data = new byte[size];
        index = 0;
        offset = 0;
    }

    /**
     * Wraps the given array as it is, so reading starts at its byte 0 and writing overwrites from
     * there.
     */
    public Transport(byte[] data)
    {
        this.data = data;
        index = 0;
        offset = 0;
    }

    public void putByte(byte b)
    {
        ensureCapacity(1);
        data[index++] = b;
    }

    public void putByte(byte[] b)
    {
        putByte(b, 0, b.length);
    }

    /**
     * Raw bytes, no length.
     */
    public void putByte(byte[] b, int o, int l)
    {
        ensureCapacity(l);
        System.arraycopy(b, o, data, index, l);
        index += l;
    }

    public void putInt(int v)
    {
        ensureCapacity(4);
        data[index++] = (byte) (v >>> 24);
        data[index++] = (byte) (v >>> 16);
        data[index++] = (byte) (v >>> 8);
        data[index++] = (byte) v;
    }

    public void putLong(long v)
    {
        // High 32 bits first, keeping the big-endian order of putInt.
        putInt((int) (v >>> 32));
        putInt((int) v);
    }

    public void append(byte[] b)
    {
        append(b, 0, b.length);
    }

    public void append(byte[] b, int o, int l)
    {
        // The length prefix counts only the l bytes that follow, not itself.
        putInt(l);
        putByte(b, o, l);
    }

    /**
     * Two's complement magnitude with the sign byte SSH wants: a leading zero is added when the
     * top bit is set.
     */
    public void putMPInt(byte[] b)
    {
        // Example: {0x80} is written as length 2, then 00 80, so it reads as positive 128; an
        // empty array becomes just a zero length.
        if (b.length > 0 && (b[0] & 0x80) != 0)
        {
            putInt(b.length + 1);
            putByte((byte) 0);
            putByte(b, 0, b.length);
        }
        else
        {
            append(b);
        }
    }

    public void putMPInt(Blob b)
    {
        putMPInt(b.toByteArray());
    }

    /**
     * Moves the write position without writing.
     */
    public void skip(int n)
    {
        ensureCapacity(n);
        index += n;
    }

    public int getByte()
    {
        return data[offset++] & 0xff;
    }

    public void getByte(byte[] b, int o, int l)
    {
        System.arraycopy(data, offset, b, o, l);
        offset += l;
    }

    public int getInt()
    {
        // Four bytes assembled big-endian; masking with 0xff stops each byte from sign-extending
        // into the higher bits.
        int v = ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
        offset += 4;
        return v;
    }

    public long getUInt()
    {
        // Widened to long so values of 2^31 and over stay non-negative.
        return getInt() & 0xffffffffL;
    }

    public long getLong()
    {
        long hi = getUInt();
        // hi is read into its own variable first because the high word comes first in the buffer.
        return (hi << 32) | getUInt();
    }

    public byte[] getString()
    {
        int l = getInt();
        if (l < 0 || l > data.length - offset)
        {
            // a bad length would otherwise allocate any amount
            l = 0;
        }
        // A refused length yields an empty array, and the read position stays just after the
        // length.
        byte[] b = new byte[l];
        getByte(b, 0, l);
        return b;
    }

    public byte[] getMPInt()
    {
        return getString();
    }

    /**
     * Message code of a packet in this buffer (after length and padding length).
     */
    public int getCommand()
    {
        // Byte 5 follows the 4-byte packet length and the 1-byte padding length.
        return data[5];
    }

    public void reset()
    {
        index = 0;
        offset = 0;
    }

    /**
     * Only the read position goes back; the written bytes and index stay.
     */
    public void rewind()
    {
        offset = 0;
    }

    /**
     * Room left for writing.
     */
    public int capacity()
    {
        return data.length - index;
    }

    /**
     * Grows the buffer so that n more bytes fit.
     */
    public void ensureCapacity(int n)
    {
        if (index + n > data.length)
        {
            // Doubles, but at least to the needed size plus 64 spare bytes; e.g. 10 of 16 bytes
            // used and 100 more wanted gives 174.
            int size = data.length * 2;
            if (size < index + n + 64)
            {
                size = index + n + 64;
            }
            byte[] tmp = new byte[size];
            // Only the written part, up to index, is carried into the new array.
            System.arraycopy(data, 0, tmp, 0, index);
            data = tmp;
        }
    }

    /**
     * Copy of the written bytes.
     */
    public byte[] toByteArray()
    {
        byte[] b = new byte[index];
        System.arraycopy(data, 0, b, 0, index);
        return b;
    }
}
