package unnamed;

import java.io.OutputStream;

/**
 * BER writer; the BER types write their indefinite-length forms when they see it.
 */
public class BerOutputStream extends Asn1OutputStream {
    public BerOutputStream(OutputStream os) {
        // All writing is inherited. The type only lets the BER types recognise the stream.
        super(os);
    }
}
