package unnamed;

/**
 * Interface to write bytes into some buffer. The position is implementation
 * specific and should be managed by the implementation class.
 */
public interface ByteWriter {

    /**
     * @return the size of the buffer
     */
    public int size();

    /**
     * Writes all bytes into the buffer.
     *
     * @param array - source buffer
     */
    public void write(final byte[] array);

    /**
     * Writes up to len bytes into the buffer.
     *
     * @param sourceArray source Buffer
     * @param off offset where to begin reading inside the source buffer
     * @param len count of bytes to write
     */
    public void write(final byte[] sourceArray, final int off, final int len);

    /**
     * Writes a byte and increases the pointer in the buffer.
     *
     * @param i - byte to write. 8 bits relevant.
     */
    public void writeByte(final int i);

    /**
     * Writes up to array.length bytes into the destination buffer.
     *
     * @param array source Buffer
     * @param position position to start writing into the destination buffer
     */
    public void write(final byte[] array, final int position);
}
