/*
 * Models the ASN.1 NULL value: every instance equals every other NULL and hashes to 0, while the
 * byte encoding is left to subclasses.
 */
package unnamed;

import java.io.IOException;

/**
 * ASN.1 NULL value.
 */
public abstract class AsnNull extends AbstractNode {

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    boolean asn1Equals(final Asn1Primitive derSource) {
        return derSource instanceof AsnNull;
    }

    @Override
    abstract void encode(final Asn1OutputStream derOut) throws IOException;

    @Override
    public String toString() {
        return "NULL";
    }

}
