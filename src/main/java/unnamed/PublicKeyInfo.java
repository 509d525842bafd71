package unnamed;

/**
 * X.509 SubjectPublicKeyInfo: the key's algorithm and the key bits.
 */
public class PublicKeyInfo extends Asn1Object {
    private Asn1Sequence sequence;
    private AlgorithmIdentifier algorithm;
    private Asn1BitString keyData;

    /**
     * Null and existing instances pass through unchanged; a sequence is parsed; anything else is
     * rejected.
     */
    public static PublicKeyInfo getInstance(Object obj) {
        if (obj == null || obj instanceof PublicKeyInfo) {
            return (PublicKeyInfo) obj;
        }
        if (obj instanceof Asn1Sequence) {
            return new PublicKeyInfo((Asn1Sequence) obj);
        }
        throw new IllegalArgumentException("unknown object in factory");
    }

    /**
     * Element 0 must be the algorithm identifier and element 1 the bit string; further elements
     * are not read but stay in the kept sequence.
     */
    public PublicKeyInfo(Asn1Sequence seq) {
        this.sequence = seq;
        this.algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        this.keyData = Asn1BitString.getInstance(seq.getObjectAt(1));
    }

    public Asn1BitString getKeyData() {
        return keyData;
    }

    /**
     * Encodes back to the exact sequence it was parsed from.
     */
    public Asn1Primitive createAsn1Object() {
        return sequence;
    }
}
