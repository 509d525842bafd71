package unnamed;

/**
 * Random source: seed material is written in (arrays, ranges, longs), random bytes are read out.
 */
public interface RandomSource {
    void write(byte[] data);
    /**
     * Mixes a long into the seed, e.g. the current time.
     */
    void writeLong(long pos);
    void writeRange(byte[] b, int off, int len);
    void clear();
    /**
     * Fills the whole array.
     */
    void read(byte[] into);
    int available();
}
