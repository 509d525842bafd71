package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * ASN.1 SET: elements kept in order, sorted into DER order on request; DerSet gives the
 * encoding.
 */
public abstract class ElementSet extends AbstractNode {
    /**
     * Elements stay in the order they were added until sort runs; addElement does not keep DER
     * order.
     */
    private Vector set = new Vector();

    public Enumeration getElements() {
        return set.elements();
    }

    public Encodable getElementAt(int index) {
        return (Encodable) set.elementAt(index);
    }

    public int size() {
        return set.size();
    }

    protected void addElement(Encodable obj) {
        set.addElement(obj);
    }

    private static byte[] encoding(Object obj) {
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            new Asn1OutputStream(bOut).writeObject(obj);
            return bOut.toByteArray();
        } catch (IOException e) {
            // A failing encoding reaches the caller of sort as an unchecked exception.
            throw new IllegalArgumentException("cannot encode object added to SET");
        }
    }

    /** True when a sorts before or equal to b, comparing encodings as unsigned bytes. */
    private static boolean lessThanOrEqual(byte[] a, byte[] b) {
        int len = Math.min(a.length, b.length);
        for (int i = 0; i != len; i++) {
            if (a[i] != b[i]) {
                // Masking with 0xff compares the bytes as unsigned, so 0x80 (-128 as a Java byte)
                // sorts after 0x7f.
                return (a[i] & 0xff) < (b[i] & 0xff);
            }
        }
        // Equal up to the shorter length: a sorts first when it is the shorter one, or when both
        // are identical.
        return len == a.length;
    }

    /** Orders the elements by their DER encodings. */
    protected void sort() {
        int n = set.size();
        // Insertion sort. Only a strictly greater encoding is shifted right, so equal elements
        // keep their relative order. Encodings are recomputed on every comparison.
        for (int i = 1; i < n; i++) {
            Object item = set.elementAt(i);
            byte[] key = encoding(item);
            int j = i - 1;
            while (j >= 0 && !lessThanOrEqual(encoding(set.elementAt(j)), key)) {
                set.setElementAt(set.elementAt(j), j + 1);
                j--;
            }
            set.setElementAt(item, j + 1);
        }
    }

    public int hashCode() {
        // XOR ignores element order, so the hash is the same before and after sort.
        int hash = size();
        for (int i = 0; i < size(); i++) {
            hash ^= getElementAt(i).hashCode();
        }
        return hash;
    }

    boolean asn1Equals(Asn1Primitive o) {
        if (!(o instanceof ElementSet)) {
            return false;
        }
        ElementSet other = (ElementSet) o;
        if (size() != other.size()) {
            return false;
        }
        // Elements are compared by position, so two sets with the same members in different orders
        // are unequal unless both have been sorted.
        for (int i = 0; i < size(); i++) {
            if (!getElementAt(i).equals(other.getElementAt(i))) {
                return false;
            }
        }
        return true;
    }
}
