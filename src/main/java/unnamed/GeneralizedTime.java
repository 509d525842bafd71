package unnamed;

import java.io.IOException;

/**
 * ASN.1 GeneralizedTime (YYYYMMDDhhmmssZ), kept as the text it was read from.
 */
public class GeneralizedTime extends AbstractNode {
    private String time;

    GeneralizedTime(byte[] bytes) {
        time = ByteCodec.decodeLatin1(bytes, 0, bytes.length);
    }

    public String getTime() {
        return time;
    }

    void encode(Asn1OutputStream out) throws IOException {
        out.writeEncoded(24, ByteCodec.encodeLatin1(time));
    }

    public int hashCode() {
        return time.hashCode();
    }

    boolean asn1Equals(Asn1Primitive o) {
        return (o instanceof GeneralizedTime) && time.equals(((GeneralizedTime) o).time);
    }

    public String toString() {
        return time;
    }
}
