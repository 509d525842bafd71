/*
 * Case-insensitive multimap kept as two parallel lists, where index i of keys pairs with index i
 * of values. Both lists change together in every method, so their sizes stay equal.
 */
package unnamed;

public class MultiValueMap {
    private ObjectList keys;
    private ObjectList values;
    
    public MultiValueMap() {
        this.keys = new ObjectList();
        this.values = new ObjectList();
    }
    
    public void add(final String s, final String s2) {
        this.keys.add(s);
        this.values.add(s2);
    }
    
    /**
     * Changes only the first case-insensitive match and also stores the new key spelling. A null
     * value removes that pair. With no match, the pair is appended; a null value appended this way
     * makes get return null, so containsKey reports false.
     */
    public void put(final String s, final String s2) {
        for (int i = 0; i < this.keys.size(); ++i) {
            if (((String)this.keys.get(i)).equalsIgnoreCase(s)) {
                if (s2 == null) {
                    this.keys.removeAt(i);
                    this.values.removeAt(i);
                    return;
                }
                this.keys.set(i, s);
                this.values.set(i, s2);
                return;
            }
        }
        this.keys.add(s);
        this.values.add(s2);
    }
    
    public boolean containsKey(final String s) {
        return this.get(s) != null;
    }
    
    public String get(final String s) {
        return this.getAt(s, 0);
    }
    
    /**
     * Returns the value of the n-th match (counted from 0) in insertion order. After add("A", "1")
     * and add("a", "2"), getAt("A", 1) gives "2". It returns null when there are fewer matches.
     */
    public String getAt(final String s, final int n) {
        int n2 = 0;
        for (int i = 0; i < this.keys.size(); ++i) {
            if (((String)this.keys.get(i)).equalsIgnoreCase(s)) {
                if (n2 == n) {
                    return (String)this.values.get(i);
                }
                ++n2;
            }
        }
        return null;
    }
    
    public String[] getKeys() {
        final String[] array = new String[this.keys.size()];
        this.keys.toArray(array);
        return array;
    }
}
