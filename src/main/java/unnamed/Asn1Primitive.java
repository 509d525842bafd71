/*
 * Base for primitive ASN.1 objects: createAsn1Object returns the instance itself, while subclasses
 * supply hashing, equality and stream encoding.
 */
package unnamed;

import java.io.IOException;

/**
 * Abstract base for primitive types.
 * 
 */
public abstract class Asn1Primitive extends Asn1Object implements Asn1Encodable {

    public Asn1Primitive createAsn1Object() {
        return this;
    }

    public abstract int hashCode();

    public abstract boolean equals(Object o);

    abstract void encode(Asn1OutputStream out) throws IOException;
}
