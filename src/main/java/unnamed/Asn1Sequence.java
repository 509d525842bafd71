package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * ASN.1 SEQUENCE: an ordered list of elements; DerSequence gives the encoding.
 */
public abstract class Asn1Sequence extends AbstractNode {
    private Vector seq = new Vector();

    public Enumeration getObjects() {
        return seq.elements();
    }

    public Encodable getObjectAt(int index) {
        return (Encodable) seq.elementAt(index);
    }

    public int size() {
        return seq.size();
    }

    protected void addObject(Encodable obj) {
        seq.addElement(obj);
    }

    public int hashCode() {
        int hash = size();
        for (int i = 0; i < size(); i++) {
            Object o = getObjectAt(i);
            // Null elements add 0. Sequences that are equal by asn1Equals always get the same
            // hash.
            hash ^= o == null ? 0 : o.hashCode();
        }
        return hash;
    }

    boolean asn1Equals(Asn1Primitive o) {
        if (!(o instanceof Asn1Sequence)) {
            return false;
        }
        Asn1Sequence other = (Asn1Sequence) o;
        if (size() != other.size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            Object a = getObjectAt(i);
            Object b = other.getObjectAt(i);
            // Elements are compared in order, and null matches only null.
            if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }
}
