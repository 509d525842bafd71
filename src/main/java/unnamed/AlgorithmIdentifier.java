/*
 * Models an algorithm identifier as an object identifier plus optional parameters, and encodes it
 * as a DER sequence of one or two elements. getInstance turns an existing instance, an
 * ObjectIdentifier, a String or an Asn1Sequence into an instance; createAsn1Object turns it back
 * into a sequence.
 */
package unnamed;

public class AlgorithmIdentifier extends Asn1Object {
    private ObjectIdentifier algorithm;
    private Encodable parameters;
    private boolean hasParameters = false;

    public static AlgorithmIdentifier getInstance(Object obj) {
        // A null argument comes back as null rather than failing.
        if (obj == null || obj instanceof AlgorithmIdentifier) {
            return (AlgorithmIdentifier) obj;
        }

        if (obj instanceof ObjectIdentifier) {
            return new AlgorithmIdentifier(
                    (ObjectIdentifier) obj);
        }

        if (obj instanceof java.lang.String) {
            return new AlgorithmIdentifier(
                    (java.lang.String) obj);
        }

        if (obj instanceof Asn1Sequence) {
            return new AlgorithmIdentifier(
                    (Asn1Sequence) obj);
        }

        throw new IllegalArgumentException(
                "unknown object in factory");
    }

    public AlgorithmIdentifier(ObjectIdentifier algorithm) {
        this.algorithm = algorithm;
    }

    public AlgorithmIdentifier(
            java.lang.String algorithm) {
        this.algorithm = new ObjectIdentifier(algorithm);
    }

    public AlgorithmIdentifier(
            Asn1Sequence seq) {
        // A well-formed sequence holds the identifier and at most one parameters element, so sizes
        // 0 and 3 or more are rejected.
        if (seq.size() < 1 || seq.size() > 2) {
            throw new IllegalArgumentException(
                    "Bad sequence size: " + seq.size());
        }

        this.algorithm = ObjectIdentifier.getInstance(seq.getObjectAt(0));

        if (seq.size() == 2) {
            // Only this path sets the flag, so instances built from an identifier or a string
            // never encode a parameters element.
            this.hasParameters = true;
            this.parameters = seq.getObjectAt(1);
        } else {
            this.parameters = null;
        }
    }

    public ObjectIdentifier getAlgorithm() {
        return algorithm;
    }

    public Asn1Primitive createAsn1Object() {
        Asn1EncodableVector v = new Asn1EncodableVector();

        // The identifier must be added first, since a parser reads it from position 0 as the
        // constructor above does.
        v.add(algorithm);

        if (hasParameters) {
            v.add(parameters);
        }

        return new DerSequence(v);
    }
}
