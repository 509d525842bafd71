package unnamed;

import java.io.IOException;
import java.util.Enumeration;

/**
 * <pre>
 * BERSequence ::= SEQUENCE OF BERElement
 * </pre>
 */
public class BerSequence
        extends DerSequence {

    /**
     * create an empty sequence
     */
    public BerSequence() {
    }

    /**
     * create a sequence containing one object
     */
    public BerSequence(Asn1EncodableVector obj) {
        super(obj);
    }

    void encode(Asn1OutputStream out) throws IOException {
        // BER streams get the indefinite-length form: tag 0x30, length byte 0x80, the elements,
        // then two zero end-of-contents bytes. Other streams use the definite-length encoding.
        if (out instanceof BerOutputStream
                || out instanceof BEREncoder) {
            // 不定長形式の SEQUENCE
            out.write(0x30);
            out.write(0x80);

            Enumeration e = this.getObjects();
            while (e.hasMoreElements()) {
                out.writeObject(e.nextElement());
            }

            out.write(0x00);
            out.write(0x00);
        } else {
            super.encode(out);
        }
    }

}
