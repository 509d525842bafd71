package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ASN.1 OBJECT IDENTIFIER; toString gives the dotted form.
 */
public class ObjectIdentifier extends AbstractNode {
    private String id;

    /**
     * Null is returned as is; a tagged object is unwrapped to its inner object.
     */
    public static ObjectIdentifier getInstance(Object obj) {
        if (obj == null || obj instanceof ObjectIdentifier) {
            return (ObjectIdentifier) obj;
        }
        if (obj instanceof TaggedObject) {
            return getInstance(((TaggedObject) obj).getObject());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public ObjectIdentifier(String id) {
        this.id = id;
    }

    /**
     * Each number is base-128 with the high bit set on all but its last byte. The first number
     * packs two arcs as 40*X+Y. Example: 0x2A is 42, giving "1.2"; 0x86 0x48 is 6*128+72 = 840.
     */
    ObjectIdentifier(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        long value = 0;
        boolean first = true;
        for (int i = 0; i != bytes.length; i++) {
            int b = bytes[i] & 0xff;
            value = (value << 7) | (b & 0x7f);
            if ((b & 0x80) == 0) {
                if (first) {
                    if (value < 40) {
                        sb.append('0');
                    } else if (value < 80) {
                        sb.append('1');
                        value -= 40;
                    } else {
                        sb.append('2');
                        value -= 80;
                    }
                    first = false;
                }
                sb.append('.');
                sb.append(value);
                value = 0;
            }
        }
        this.id = sb.toString();
    }

    /**
     * Writes the value base-128, most significant group first, with the high bit on all but the
     * last byte. Nine bytes hold 63 bits. Example: 840 gives 0x86 0x48.
     */
    private static void writeField(ByteArrayOutputStream out, long value) {
        byte[] result = new byte[9];
        int pos = 8;
        result[pos] = (byte) (value & 0x7f);
        while (value >= 128) {
            value >>= 7;
            result[--pos] = (byte) ((value & 0x7f) | 0x80);
        }
        out.write(result, pos, 9 - pos);
    }

    void encode(Asn1OutputStream out) throws IOException {
        String[] parts = ByteCodec.split(id, '.');
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // The first two arcs share one field, so "1.2" is written as 42.
        writeField(bOut, Integer.parseInt(parts[0]) * 40 + Long.parseLong(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            writeField(bOut, Long.parseLong(parts[i]));
        }
        out.writeEncoded(6, bOut.toByteArray());
    }

    public int hashCode() {
        return id.hashCode();
    }

    boolean asn1Equals(Asn1Primitive o) {
        // Equality and hashCode both rest on the dotted string alone.
        return (o instanceof ObjectIdentifier) && id.equals(((ObjectIdentifier) o).id);
    }

    public String toString() {
        return id;
    }
}
