/*
 * Encodes a list of ASN.1 objects as a DER sequence. Each element is first written into a byte
 * buffer through its own Asn1OutputStream, and the finished buffer is then passed whole to the
 * target stream under tag 48.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class DerSequence extends Asn1Sequence {
    /**
     * create an empty sequence
     */
    public DerSequence() {
        super();
    }

    /**
     * create a sequence containing the objects of the given vector
     */
    public DerSequence(Asn1EncodableVector p_sq) {
        super();

        // Elements keep the vector's order, which is the order they are encoded in.
        for (int i = 0; i != p_sq.size(); i++) {
            this.addObject(p_sq.get(i));
        }
    }

    void encode(Asn1OutputStream out) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        Asn1OutputStream dOut = new Asn1OutputStream(bOut);
        Enumeration e = getObjects();

        while (e.hasMoreElements()) {
            dOut.writeObject(e.nextElement());
        }

        // The inner stream is closed before toByteArray so that every element is in the buffer.
        dOut.close();

        out.writeEncoded(48,
                bOut.toByteArray());
    }
}
