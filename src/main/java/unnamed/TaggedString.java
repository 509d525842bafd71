package unnamed;

import java.io.IOException;

/**
 * A decoded value kept with its own tag (the string types other than UTF8String, and any
 * primitive the decoder has no class for), so it encodes back to the same bytes.
 */
public class TaggedString extends AbstractNode {
    private int tag;
    private byte[] bytes;

    TaggedString(int tag, byte[] bytes) {
        this.tag = tag;
        this.bytes = bytes;
    }

    public String toString() {
        // Tag 30 (BMPString) holds big-endian 16-bit code units, two bytes per char; an odd
        // trailing byte is dropped. Other tags decode one char per byte.
        if (tag == 30) {
            char[] c = new char[bytes.length / 2];
            for (int i = 0; i < c.length; i++) {
                c[i] = (char) (((bytes[2 * i] & 0xff) << 8) | (bytes[2 * i + 1] & 0xff));
            }
            return new String(c);
        }
        return ByteCodec.decodeLatin1(bytes, 0, bytes.length);
    }

    public int hashCode() {
        // Equal bytes and tag always give equal text, so this hash agrees with the byte-wise
        // equality.
        return tag ^ toString().hashCode();
    }

    boolean asn1Equals(Asn1Primitive o) {
        if (!(o instanceof TaggedString)) {
            return false;
        }
        TaggedString other = (TaggedString) o;
        return tag == other.tag && ByteCodec.bytesEqual(bytes, other.bytes);
    }

    void encode(Asn1OutputStream out) throws IOException {
        // The stored tag and bytes are written unchanged, which is what keeps the round trip
        // exact.
        out.writeEncoded(tag, bytes);
    }
}
