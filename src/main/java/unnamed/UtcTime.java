package unnamed;

import java.io.IOException;

/**
 * ASN.1 UTCTime (YYMMDDhhmmssZ), kept as the text it was read from; GeneralizedTime is the same
 * with its own tag.
 */
public class UtcTime extends AbstractNode {
    private String time;
    private int tag;

    UtcTime(byte[] bytes) {
        // 23 is the ASN.1 universal tag for UTCTime.
        this(bytes, 23);
    }

    UtcTime(byte[] bytes, int tag) {
        this.time = ByteCodec.decodeLatin1(bytes, 0, bytes.length);
        this.tag = tag;
    }

    void encode(Asn1OutputStream out) throws IOException {
        out.writeEncoded(tag, ByteCodec.encodeLatin1(time));
    }

    public int hashCode() {
        return time.hashCode();
    }

    boolean asn1Equals(Asn1Primitive o) {
        // Equal only with the same tag and text, so a UTCTime and a GeneralizedTime with equal
        // text differ.
        return (o instanceof UtcTime) && tag == ((UtcTime) o).tag && time.equals(((UtcTime) o).time);
    }

    public String toString() {
        return time;
    }
}
