package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LineReader {

    private InputStream input = null;
    private byte[] buffer = new byte[256];
    private int length = 0;
    private int encoding = 0;
    private OutputStream output = null;
    public static final byte[] CRLF_BYTES = { 0x0D, 0x0A };
    public static final String CRLF = new String("\r\n");
    private boolean pendingCr = false;

    /**
     * With previous given, its leftover bytes and pending CR carry over. The buffer array is
     * shared, not copied.
     */
    public LineReader(final InputStream input, final OutputStream os, final int encoding, final LineReader previous) {
        this.input = input;
        this.output = os;
        this.encoding = encoding;
        if (null != previous) {
            this.buffer = previous.buffer;
            this.length = previous.length;
            this.pendingCr = previous.pendingCr;
        }
    }

    /**
     * Appends cr+lf at the end of the line.
     * @param line
     * @throws IOException
     */
    public void writeLine(final String line) throws IOException {
        byte[] data;

        // Encoding 0 is Latin-1 and 1 uses ByteCodec.encode; any other value fails on the first
        // write.
        if (0 == this.encoding) {
            data = ByteCodec.encodeLatin1(line);
        } else if (1 == this.encoding) {
            data = ByteCodec.encode(line);
        } else {
            throw new IOException("invalid encoding");
        }

        this.output.write(data);
        this.output.write(LineReader.CRLF_BYTES);
        this.output.flush();
    }

    /**
     * Transforms read bytes to a Unicode string according to the used
     * encoding.
     * @return content of read bytes.
     * @throws IOException on an unsupported encoding.
     */
    private final String decode() throws IOException {
        // An empty line returns at once without calling the decoder.
        if (this.length == 0) {
            return "";
        }

        if (this.encoding == 0) {
            return ByteCodec.decodeLatin1(this.buffer, 0, this.length);
        } else if (this.encoding == 1) {
            return ByteCodec.decodeString(this.buffer, 0, this.length);
        } else {
            throw new IOException("invalid encoding");
        }
    }

    /**
     * Reads out a Line.
     * @return null on EOF, otherwise read data (without cr,lf!) of this line.
     * @throws IOException
     */
    public String readLine() throws IOException {

        int ch = 0;

        decoding: while (true) {
            ch = this.input.read();

            // At EOF, buffered data is returned as a last unterminated line and the next call
            // returns null. For example, "a\r\nb" gives "a", "b", null.
            if (ch == -1) {
                if (this.length > 0) {
                    // filled buffer. last line has no cr + lf
                    if (this.length > 0) {
                        String result = this.decode();
                        this.length = 0;
                        return result;
                    }
                    return null;
                }
                return null; // EOF
            } else if (ch == 0x0D) {
                // A CR right after a CR ends an empty line.
                if (this.pendingCr) {
                    return ""; //Lastline has only cr
                }
                // A CR ends the line at once, and pendingCr makes a following LF be skipped. So
                // CRLF, CR and LF each end exactly one line.
                this.pendingCr = true;

                if (this.length > 0) {
                    String result = this.decode();
                    this.length = 0;
                    return result;
                }
                // last line is cr+lf only
                return "";

            }
            if (ch == 0x0A) { //got lf
                if (this.pendingCr) {
                    this.pendingCr = false;
                    // This LF completes a CRLF already returned as a line end, so reading
                    // continues with the next line.
                    continue decoding; // finish this line
                }
                if (this.length > 0) {
                    // there was data - a new line beginning
                    String result = this.decode();
                    this.length = 0;
                    return result;
                }
                // line is lf only
                return "";
            }

            // Clearing here means an LF after this data counts as its own line end.
            this.pendingCr = false; // data: a cr before it ended its line alone
            // A full buffer grows by 128 bytes: 256, 384, 512, and so on.
            if (this.length >= this.buffer.length) {
                byte[] newBuffer = new byte[this.buffer.length + 0x80];
                System.arraycopy(this.buffer, 0, newBuffer, 0, this.buffer.length);
                this.buffer = newBuffer;
            }
            this.buffer[this.length++] = (byte) ch;
        }
    }
}
