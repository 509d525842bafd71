package unnamed;

/**
 * Sink and source of bytes, with separate calls for arrays, ranges and long values.
 */
public interface ByteSink {
    void write(byte[] data);
    void writeLong(long pos);
    void writeRange(byte[] b, int off, int len);
    void clear();
    void read(byte[] into);
    int available();
}
