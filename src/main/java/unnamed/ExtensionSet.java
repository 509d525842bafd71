package unnamed;

/**
 * X.509 extensions ([3] explicit SEQUENCE of extensions), kept as read.
 */
public class ExtensionSet extends Asn1Object {
    private Asn1Sequence sequence;

    public static ExtensionSet getInstance(Object obj) {
        // null passes through as null.
        if (obj == null || obj instanceof ExtensionSet) {
            return (ExtensionSet) obj;
        }
        // A tagged object, such as the [3] wrapper, is unwrapped and its content converted again.
        if (obj instanceof TaggedObject) {
            return getInstance(((TaggedObject) obj).getObject());
        }
        if (obj instanceof Asn1Sequence) {
            return new ExtensionSet((Asn1Sequence) obj);
        }
        throw new IllegalArgumentException("unknown object in factory");
    }

    public ExtensionSet(Asn1Sequence seq) {
        this.sequence = seq;
    }

    /**
     * This is the sequence exactly as it was read.
     */
    public Asn1Primitive createAsn1Object() {
        return sequence;
    }
}
