package unnamed;

/**
 * ASN.1 value preceded by a context tag [n], explicit (wrapping the inner encoding) or implicit
 * (replacing the inner tag); ContextTaggedObject gives the encoding.
 */
public abstract class TaggedObject extends AbstractNode {
    int tagNo;
    boolean empty = false;
    boolean explicit = true;
    Encodable obj = null;

    protected TaggedObject(int tagNo, Encodable obj) {
        this(true, tagNo, obj);
    }

    protected TaggedObject(boolean explicit, int tagNo, Encodable obj) {
        this.explicit = explicit;
        this.tagNo = tagNo;
        this.obj = obj;
    }

    public int getTagNo() {
        return tagNo;
    }

    /** The tagged value as a primitive, or null when empty. */
    public Asn1Primitive getObject() {
        return obj == null ? null : obj.getAsn1Object();
    }

    public int hashCode() {
        // The hash uses tag number and inner value only; objects differing just in explicit or
        // empty share a hash, and equality still tells them apart.
        int code = tagNo;
        if (obj != null) {
            code ^= obj.hashCode();
        }
        return code;
    }

    boolean asn1Equals(Asn1Primitive o) {
        if (!(o instanceof TaggedObject)) {
            return false;
        }
        TaggedObject other = (TaggedObject) o;
        // empty and explicit must match as well as the tag number.
        if (tagNo != other.tagNo || empty != other.empty || explicit != other.explicit) {
            return false;
        }
        // Inner values compare by their primitives, not by the Encodable objects.
        return obj == null ? other.obj == null : getObject().equals(other.getObject());
    }
}
