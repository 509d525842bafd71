package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * DER writer: tag, definite length and contents of each object, onto the wrapped stream.
 */
public class Asn1OutputStream extends OutputStream {
    private OutputStream os;

    public Asn1OutputStream(OutputStream os) {
        this.os = os;
    }

    public void write(int b) throws IOException {
        os.write(b);
    }

    private void writeLength(int length) throws IOException {
        // Lengths up to 127 take one byte. Longer ones take 0x80 | count, then the length
        // big-endian; 300 becomes 0x82 0x01 0x2C.
        if (length > 127) {
            int size = 1;
            int val = length;
            // Counts the bytes the length needs. The unsigned shift makes sure the loop ends.
            while ((val >>>= 8) != 0) {
                size++;
            }
            write((byte) (size | 0x80));
            for (int i = (size - 1) * 8; i >= 0; i -= 8) {
                write((byte) (length >> i));
            }
        } else {
            write((byte) length);
        }
    }

    /**
     * Writes one tag byte, the DER length of the contents and the contents.
     */
    void writeEncoded(int tag, byte[] bytes) throws IOException {
        write(tag);
        writeLength(bytes.length);
        // Each byte passes through write(int) to the wrapped stream.
        write(bytes);
    }

    protected void writeNull() throws IOException {
        // NULL is tag 5 with a zero length and no contents.
        write(5);
        write(0);
    }

    /**
     * Null is written as NULL; other objects must be primitives or give one through
     * getAsn1Object, or an IOException is thrown.
     */
    public void writeObject(Object obj) throws IOException {
        if (obj == null) {
            writeNull();
        } else if (obj instanceof Asn1Primitive) {
            ((Asn1Primitive) obj).encode(this);
        } else if (obj instanceof Encodable) {
            ((Encodable) obj).getAsn1Object().encode(this);
        } else {
            // Anything that is neither null, a primitive nor an Encodable is refused here, before
            // any byte is written.
            throw new IOException("object not encodable");
        }
    }

    public void flush() throws IOException {
        os.flush();
    }

    public void close() throws IOException {
        os.close();
    }
}
