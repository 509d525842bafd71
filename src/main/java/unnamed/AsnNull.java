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
    boolean isEqualTo(final Asn1Primitive derSource) {
        return derSource instanceof AsnNull;
    }

    @Override
    abstract void encode(final DerOutputStream derOut) throws IOException;

    @Override
    public String toString() {
        return "NULL";
    }

}
