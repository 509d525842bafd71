package unnamed;

import java.io.IOException;

/**
 * ASN.1 NULL in DER form: tag 5, length 0.
 */
public class DerNull extends AsnNull {
    /**
     * Every instance encodes the same way; there is no content to vary.
     */
    void encode(Asn1OutputStream out) throws IOException {
        out.writeEncoded(5, new byte[0]);
    }
}
