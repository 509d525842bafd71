package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that passes everything on to the wrapped stream; subclasses change what is written.
 */
public class FilterSink extends OutputStream {
    protected OutputStream out;

    public FilterSink(OutputStream out) {
        this.out = out;
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    /**
     * Every byte goes through write(int), so a subclass that changes output only needs to override
     * that method.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            write(b[off + i]);
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        // A failing flush is ignored so that the wrapped stream is still closed.
        try {
            flush();
        } catch (IOException ignored) {
        }
        out.close();
    }
}
