package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * ASN.1 OCTET STRING; built from its bytes or by joining the octets of several strings.
 */
public class ConstructedOctetString extends OctetString {

    public ConstructedOctetString(byte[] string) {
        super(string);
    }

    public ConstructedOctetString(Vector strings) {
        super(join(strings));
    }

    /**
     * Joins the parts in vector order; every element must be an OctetString, and an empty vector
     * gives an empty string.
     */
    private static byte[] join(Vector strings) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        for (int i = 0; i != strings.size(); i++) {
            byte[] octets = ((OctetString) strings.elementAt(i)).getOctets();
            bOut.write(octets, 0, octets.length);
        }
        return bOut.toByteArray();
    }

    /**
     * Written as one primitive OCTET STRING (tag 4), so the parts it was joined from are not kept.
     */
    void encode(Asn1OutputStream out) throws IOException {
        out.writeEncoded(4, value);
    }
}
