package unnamed;

import java.util.Vector;

/**
 * Growable list of encodable elements, the contents of a sequence or set being built.
 */
public class DerEncodableVector {
    /**
     * Keeps insertion order; get throws for an index outside 0 to size-1.
     */
    private Vector v = new Vector();

    public void add(Encodable obj) {
        v.addElement(obj);
    }

    public Encodable get(int i) {
        return (Encodable) v.elementAt(i);
    }

    public int size() {
        return v.size();
    }
}
