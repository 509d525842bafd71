package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper for ZLib input stream.
 *
 */
public class InflatingInputStream extends FilterInput {

    protected ZlibStream inflater = new ZlibStream();
    protected int bufferSize = 512;
    protected int flushMode = 0;
    protected byte[] buffer = new byte[bufferSize];
    protected byte[] singleByte = new byte[1];
    protected boolean inflating;
    protected InputStream input = null;
    private boolean eof = false;

    /**
     * Creates a new input stream.
     * 
     * @param in input stream
     * @param nowrap flag passed on to the stream state
     */
    public InflatingInputStream(InputStream in, boolean nowrap) {
        super(in);
        this.input = in;
        inflater.setNowrap(nowrap);
        inflating = false;
        // Compressed input is read from buffer, which starts empty, so the first read fills it.
        inflater.nextIn = buffer;
        inflater.nextInIndex = 0;
        inflater.availIn = 0;
    }

    /**
     * Read the next byte of uncompressed input.
     * 
     * @return int byte or -1 if EOF
     * @throws IOException on error
     */
    public int read() throws IOException {
        if (read(singleByte, 0, 1) == -1) {
            return -1;
        }

        // The mask returns 0 to 255 instead of a sign-extended negative value.
        return 0xff & singleByte[0];
    }

    /**
     * Read uncompressed data into an array of bytes.
     *
     * @param buf buffer
     * @param off offset in buffer
     * @param len length
     * @return int bytes read
     * @throws IOException on error
     */
    public int read(byte[] buf, int off, int len) throws IOException {
        // A zero-length request returns 0 without reading the source.
        if (len == 0) {
            return 0;
        }

        int ret;
        inflater.nextOut = buf;
        inflater.nextOutIndex = off;
        inflater.availOut = len;

        // zlib return codes: 0 ok, 1 stream end, -5 buffer error
        do {
            // The buffer is refilled only once all of its input is consumed. After the source
            // reports end, it is not read again.
            if ((inflater.availIn == 0) && (!eof)) {
                inflater.nextInIndex = 0;
                inflater.availIn = input.read(buffer, 0, bufferSize);
                // A -1 from the source becomes zero available bytes plus the eof flag.
                if (inflater.availIn == -1) {
                    inflater.availIn = 0;
                    eof = true;
                }
            }
            // With inflating set, the same loop compresses instead of decompressing.
            if (inflating) {
                ret = inflater.deflate(flushMode);
            } else {
                ret = inflater.inflate(flushMode);
            }
            // After end of input, a buffer error means nothing more can be produced, so it is
            // reported as end of stream.
            if ((eof) && (ret == -5)) {
                return -1;
            }
            if ((ret != 0) && (ret != 1)) {
                throw new IOException((inflating ? "de" : "in") + "flating: " + inflater.msg);
            }
            // At end of input or stream end, -1 is returned only if this call produced no bytes.
            // Otherwise the bytes are returned, and the next call reports the end.
            if ((eof) || (ret == 1)) {
                if (inflater.availOut == len) {
                    return -1;
                }
            }
        } while ((inflater.availOut == len) && (ret == 0));

        // The loop runs until at least one byte is produced. Example: len 100 with 40 left in
        // availOut returns 60.
        return len - inflater.availOut;
    }

    /**
     * Returns true if end of stream has been reached.
     *
     * @return eof
     */
    public boolean isEof() {
        return eof;
    }

    /**
     * Skip over bytes in the stream, at most 512 per call.
     *
     * @param n number of bytes to skip
     * @return number of bytes skipped
     * @throws IOException on error
     */
    public long skip(long n) throws IOException {
        // At most 512 bytes are skipped per call, and a negative n skips none. Example: n 2000
        // skips up to 512, and n 100 skips up to 100. The result is never below 0.
        int size = 512;
        if (n < size) {
            size = n < 0 ? 0 : (int) n;
        }
        int skipped = read(new byte[size]);
        return skipped < 0 ? 0 : skipped;
    }

    /**
     * Gets total bytes of uncompressed data received.
     *
     * @return total bytes output
     */
    public long getTotalOut() {
        return inflater.totalOut;
    }

    /**
     * Close the input stream.
     *
     * @throws IOException on error
     */
    public void close() throws IOException {
        // Only the wrapped source stream is closed.
        input.close();
    }
}
