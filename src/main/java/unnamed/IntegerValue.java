package unnamed;

import java.io.IOException;

/**
 * ASN.1 INTEGER, held as its two's-complement bytes.
 */
public class IntegerValue extends AbstractNode {
    private byte[] bytes;

    public static IntegerValue getInstance(Object obj) {
        // null passes through as null.
        if (obj == null || obj instanceof IntegerValue) {
            return (IntegerValue) obj;
        }
        if (obj instanceof TaggedObject) {
            // A tagged object is unwrapped and its inner object checked in turn.
            return getInstance(((TaggedObject) obj).getObject());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public IntegerValue(int value) {
        bytes = Blob.valueOf(value).toByteArray();
    }

    IntegerValue(byte[] bytes) {
        this.bytes = bytes;
    }

    public Blob getValue() {
        return new Blob(bytes);
    }

    void encode(Asn1OutputStream out) throws IOException {
        // 2 is the ASN.1 universal tag of INTEGER.
        out.writeEncoded(2, bytes);
    }

    public int hashCode() {
        // The hash comes from the value, so equal bytes give equal hashes.
        return getValue().hashCode();
    }

    boolean asn1Equals(Asn1Primitive o) {
        return (o instanceof IntegerValue) && ByteCodec.bytesEqual(bytes, ((IntegerValue) o).bytes);
    }

    public String toString() {
        return getValue().toString();
    }
}
