/*
 * Gives ASN.1 objects byte encodings and value-based equality. Both encoders write this object
 * through an output stream into a byte array: encode("DER") uses Asn1OutputStream, and any other
 * name falls back to the BER writer. hashCode and equals build a fresh primitive with
 * createAsn1Object on every call and compare those primitives, so any two Encodables with equal
 * primitives are equal.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class Asn1Object implements Encodable {
    public byte[] encodeBer() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        BerOutputStream wrapper = new BerOutputStream(stream);
        wrapper.writeObject(this);
        return stream.toByteArray();
    }

    public byte[] encode(String name) throws IOException {
        if (name.equals("DER")) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Asn1OutputStream derOut = new Asn1OutputStream(stream);
            derOut.writeObject(this);
            return stream.toByteArray();
        }

        return encodeBer();
    }

    public byte[] getDerBytes() {
        try {
            return encode("DER");
        }
        catch (IOException e) {
            // An encoding failure comes back as null rather than an exception, so callers must
            // check the result.
            return null;
        }
    }

    public int hashCode() {
        return createAsn1Object().hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Encodable)) {
            return false;
        }

        Encodable other = (Encodable)obj;
        return createAsn1Object().equals(other.getAsn1Object());
    }

    public Asn1Primitive getAsn1Object() {
        return createAsn1Object();
    }

    public abstract Asn1Primitive createAsn1Object();
}
