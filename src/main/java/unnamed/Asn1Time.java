package unnamed;

/**
 * ASN.1 time holding either a UTC time or a generalized time.
 *
 */
public class Asn1Time implements Encodable {

    /**
     * Internal value.
     */
    Asn1Primitive value;

    /**
     * Constructor.
     *
     * @param time a UTC or generalized time
     * @throws IllegalArgumentException if time is of any other type
     */
    public Asn1Time(Asn1Primitive time) {
        // Only the two time types are admitted, so toString can assume the value is one of them.
        if ((time instanceof UtcTime) || (time instanceof GeneralizedTime)) {
            value = time;
        } else {
            throw new IllegalArgumentException("unknown object passed to Time");
        }
    }

    /**
     * Return an instance for the given object.
     *
     * @param time a time object
     * @throws IllegalArgumentException if the object is of an unsupported type
     */
    public static Asn1Time getInstance(Object time) {
        // An existing instance is returned as is rather than wrapped again. Null and any other
        // type fall through to the exception.
        if (time instanceof Asn1Time) {
            return (Asn1Time) time;
        } else if (time instanceof UtcTime) {
            return new Asn1Time((UtcTime) time);
        } else if (time instanceof GeneralizedTime) {
            return new Asn1Time((GeneralizedTime) time);
        }

        throw new IllegalArgumentException("unknown object in factory");
    }

    /**
     * Returns the time as a string.
     *
     * @return String time string
     */
    public String toString() {
        if (value instanceof UtcTime) {
            return ((UtcTime) value).toString();
        }

        // The constructor admits only these two types, so a value that is not a UTC time is taken
        // as a generalized time.
        return ((GeneralizedTime) value).toString();
    }

    public Asn1Primitive getAsn1Object() {
        return value;
    }
}
