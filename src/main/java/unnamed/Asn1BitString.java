package unnamed;

import java.io.IOException;

/**
 * ASN.1 BIT STRING: the data bytes and the count of unused bits in the last byte.
 */
public class Asn1BitString extends AbstractNode {
    byte[] data;
    int padBits;

    public static Asn1BitString getInstance(Object obj) {
        if (obj == null || obj instanceof Asn1BitString) {
            return (Asn1BitString) obj;
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /**
     * Reads the value out of a tagged object: explicit tags hold a BIT STRING, implicit ones its
     * contents.
     */
    public static Asn1BitString getInstance(TaggedObject obj, boolean explicit) {
        Asn1Primitive o = obj.getObject();
        if (explicit || o instanceof Asn1BitString) {
            return getInstance(o);
        }
        // Implicitly tagged contents come in as an OctetString whose octets hold the pad count
        // followed by the data.
        return new Asn1BitString(((OctetString) o).getOctets());
    }

    public Asn1BitString(byte[] data, int padBits) {
        this.data = data;
        this.padBits = padBits;
    }

    /** From the encoded contents: the pad count, then the data. */
    Asn1BitString(byte[] contents) {
        // The first content byte is the pad count. For example, {0x03, 0xA8} gives padBits 3 and
        // data {0xA8}.
        padBits = contents.length == 0 ? 0 : contents[0];
        data = new byte[Math.max(contents.length - 1, 0)];
        System.arraycopy(contents, 1, data, 0, data.length);
    }

    public byte[] getBytes() {
        return data;
    }

    void encode(Asn1OutputStream out) throws IOException {
        byte[] bytes = new byte[data.length + 1];
        // The pad count goes ahead of the data, which is the same layout the byte[] constructor
        // reads back.
        bytes[0] = (byte) padBits;
        System.arraycopy(data, 0, bytes, 1, data.length);
        out.writeEncoded(3, bytes);
    }

    public int hashCode() {
        int h = padBits;
        for (int i = 0; i < data.length; i++) {
            // The hash covers both the pad count and every data byte, matching what asn1Equals
            // compares.
            h = h * 31 + data[i];
        }
        return h;
    }

    boolean asn1Equals(Asn1Primitive o) {
        if (!(o instanceof Asn1BitString)) {
            return false;
        }
        Asn1BitString other = (Asn1BitString) o;
        // Two values are equal only when both the pad count and the bytes match.
        return padBits == other.padBits && ByteCodec.bytesEqual(data, other.data);
    }
}
