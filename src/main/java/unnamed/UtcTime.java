package unnamed;

import java.io.IOException;

/**
 * ASN.1 UTCTime (YYMMDDhhmmssZ), kept as the text it was read from.
 */
public class UtcTime extends AbstractNode {
    private String time;

    UtcTime(byte[] bytes) {
        time = ByteCodec.decodeLatin1(bytes, 0, bytes.length);
    }

    public String getTimeString() {
        return time;
    }

    void encode(Asn1OutputStream out) throws IOException {
        out.writeEncoded(23, ByteCodec.encodeLatin1(time));
    }

    public int hashCode() {
        return time.hashCode();
    }

    boolean asn1Equals(Asn1Primitive o) {
        return (o instanceof UtcTime) && time.equals(((UtcTime) o).time);
    }

    public String toString() {
        return time;
    }
}
