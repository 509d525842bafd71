package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that passes every call on to the wrapped stream; subclasses change what is read.
 */
public class FilterInput extends InputStream {
    protected InputStream in;

    public FilterInput(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        return in.read();
    }

    /**
     * Bulk reads go straight to the wrapped stream and bypass read(), so a subclass that overrides
     * read() must override this too. The inherited read(byte[]) calls this form.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }

    /**
     * mark and reset act on the wrapped stream's position.
     */
    public synchronized void mark(int limit) {
        in.mark(limit);
    }

    public synchronized void reset() throws IOException {
        in.reset();
    }

    public boolean markSupported() {
        return in.markSupported();
    }
}
