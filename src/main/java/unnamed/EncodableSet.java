package unnamed;

import java.io.OutputStream;

/**
 * BER writer; the BER types write their indefinite-length forms when they see it.
 */
public class EncodableSet extends Asn1OutputStream {
    public EncodableSet(OutputStream os) {
        super(os);
    }
}
