package unnamed;

import java.util.Enumeration;

/**
 * X.509 name: a SEQUENCE of SETs of (type, value) pairs; its text is "C=..,O=..,CN=.." in the
 * order of the encoding, with no spaces around the commas.
 */
public class DistinguishedName extends Asn1Object implements AttributeOids {
    private Asn1Sequence sequence;

    public static DistinguishedName getInstance(Object obj) {
        // Null is returned as null; a DistinguishedName is returned as it is.
        if (obj == null || obj instanceof DistinguishedName) {
            return (DistinguishedName) obj;
        }
        if (obj instanceof Asn1Sequence) {
            return new DistinguishedName((Asn1Sequence) obj);
        }
        throw new IllegalArgumentException("unknown object in factory");
    }

    public DistinguishedName(Asn1Sequence seq) {
        this.sequence = seq;
    }

    private static String label(ObjectIdentifier oid) {
        if (oid.equals(commonName)) {
            return "CN";
        } else if (oid.equals(countryName)) {
            return "C";
        } else if (oid.equals(localityName)) {
            return "L";
        } else if (oid.equals(stateOrProvinceName)) {
            return "ST";
        } else if (oid.equals(organizationName)) {
            return "O";
        } else if (oid.equals(organizationalUnitName)) {
            return "OU";
        }
        // Any other attribute type prints as its OID text.
        return oid.toString();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Enumeration rdns = sequence.getObjects(); rdns.hasMoreElements();) {
            Object rdn = rdns.nextElement();
            Enumeration pairs;
            // An RDN may arrive as a set or as a sequence; both yield their (type, value) pairs.
            if (rdn instanceof ElementSet) {
                pairs = ((ElementSet) rdn).getElements();
            } else {
                pairs = ((Asn1Sequence) rdn).getObjects();
            }
            while (pairs.hasMoreElements()) {
                // Each pair must be a sequence with the type at index 0 and the value at 1;
                // anything else throws ClassCastException.
                Asn1Sequence pair = (Asn1Sequence) pairs.nextElement();
                // The comma goes before every pair but the first, so pairs in one RDN are joined
                // like separate RDNs; an empty name gives "".
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(label(ObjectIdentifier.getInstance(pair.getObjectAt(0))));
                sb.append('=');
                sb.append(pair.getObjectAt(1).toString());
            }
        }
        return sb.toString();
    }

    public Asn1Primitive createAsn1Object() {
        return sequence;
    }
}
