package unnamed;

/**
 * J2ME ArrayList implementation of a growable object array.  The interface closely resembles J2SE
 * java.util.ArrayList, but does not actually implement the java.util.List interface.
 *
 * @see java.util.ArrayList
 *
 */
public final class ObjectList {

    /**
     * The number of elements in this list.
     */
    private int count;
    /**
     * The elements in this list.
     */
    private transient Object[] elements;

    public ObjectList(int capacity) {
        // Negative capacity is rejected. Zero is allowed and grows on the first add.
        if (capacity < 0) {
            throw new IllegalArgumentException();
        }
        this.elements = new Object[capacity];
    }

    public ObjectList() {
        this(10);
    }

    /**
     * Ensures that this <code>ArrayList</code> has the specified capacity without incrementally
     * resizing the backing array.
     *
     * @param minCapacity minimum capacity required
     */
    public void ensureCapacity(final int minCapacity) {
        int cur = this.elements.length;
        if (minCapacity > cur) {
            // Capacity at least doubles, so repeated adds cost amortized constant time. Example: a
            // full list of 10 grows to 20, ensureCapacity(50) on 10 goes straight to 50, and
            // capacity 0 grows to 1.
            Object[] t = new Object[Math.max(cur * 2, minCapacity)];
            // Only the first count slots are copied, and the rest of the new array stays null.
            System.arraycopy(this.elements, 0, t, 0, this.count);
            this.elements = t;
        }
    }

    /**
     * Returns the number of elements in this <code>ArrayList</code>.
     *
     * @return int number of elements
     */
    public int size() {
        return this.count;
    }

    /**
     * Sees whether this <code>ArrayList</code> contains the specified element.
     *
     * @param item Object to test
     *
     * @return <code>true</code> if <code>o</code> is an element of this <code>ArrayList</code>;
     * <code>false</code> otherwise
     */
    public boolean contains(Object item) {
        return indexOf(item) != -1;
    }

    /**
     * Equality is null-aware, so null elements can be found and removed.
     */
    private static final boolean equal(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Searches for the first occurrence of the given argument, testing for equality using the
     * <code>equals()</code> method.
     *
     * @param item Object to test
     *
     * @return the index of the first occurrence of the argument in this ArrayList, or <code>-1</code>
     * if the argument is not found
     */
    public int indexOf(Object item) {
        for (int i = 0; i < this.count; i++) {
            if (equal(item, this.elements[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the first instance of the specified element from this <code>ArrayList</code>, if it is
     * present, testing for equality as <code>(o==null ? e==null : o.equals(e))</code>.
     *
     * @param item Object to remove
     */
    public void remove(Object item) {
        // Only the first match is removed, and a missing item leaves the list unchanged.
        int i = indexOf(item);
        if (i < 0) {
            return;
        }
        removeAt(i);
    }

    public Object[] toArray(Object[] dest) {
        // dest must hold at least size() elements. No new array is allocated, and slots past size
        // are left as they were.
        System.arraycopy(elements, 0, dest, 0, count);
        return dest;
    }

    /**
     * Returns the element at the specified position in this list.
     *
     * @param index int index of element to get
     *
     * @return Object at position
     *
     * @exception IndexOutOfBoundsException <code>index < 0 || index >= size()</code>
     */
    public Object get(int index) {
        // A negative index passes checkIndex and fails at the array access, whose exception is
        // also an IndexOutOfBoundsException.
        checkIndex(index);
        return this.elements[index];
    }

    /**
     * Replaces the element at the specified position in this <code>ArrayList</code> with the specified
     * element.
     *
     * @param index int index of element to replace
     * @param element Object with which to replace
     *
     * @return the previous Object at index
     *
     * @exception IndexOutOfBoundsException <code>index < 0 || index >= size()</code>
     */
    public Object set(int index, Object element) {
        checkIndex(index);

        Object out = this.elements[index];
        this.elements[index] = element;
        return out;
    }

    /**
     * Appends the specified element to the end of this <code>ArrayList</code>.
     *
     * @param o Object to append to list
     *
     * @return <code>true</code> (as per the general contract of <code>Collection.add</code>).
     */
    public boolean add(Object o) {
        // The array grows only when it is full.
        if (this.count == this.elements.length) {
            ensureCapacity(this.count + 1);
        }

        this.elements[this.count++] = o;
        return true;
    }

    /**
     * Removes the element at the specified position in this <code>ArrayList</code>. Shifts the element
     * currently at that position (if any) and any subsequent elements to the left (subtracts one from
     * their indices).
     *
     * @param index int index of element to remove
     *
     * @return the Object that was removed from the list
     *
     * @exception IndexOutOfBoundsException <code>index < 0 || index >= size()</code>
     */
    public Object removeAt(final int index) {
        checkIndex(index);

        Object e = this.elements[index];
        // count is decremented before the test, so removing the last element skips the shift.
        // Example: count 5 and index 2 move elements 3 and 4 down to 2 and 3.
        if (index != --this.count) {
            System.arraycopy(this.elements, index + 1, this.elements, index,
                    this.count - index);
        }
        // clear the freed slot so the element is not kept referenced
        this.elements[this.count] = null;

        return e;
    }

    /**
     * Removes all of the elements from this <code>ArrayList</code>. The list will be empty after this
     * call returns.
     */
    public void clear() {
        // Slots are nulled so removed elements can be collected, and the capacity is kept.
        if (this.count > 0) {
            for (int i = 0; i < this.count; i++) {
                this.elements[i] = null;
            }
            this.count = 0;
        }
    }

    /**
     * Checks that the index is below the number of elements.
     *
     * @param index the index to check
     *
     * @exception IndexOutOfBoundsException <code>index >= size()</code>
     */
    private void checkIndex(int index) {
        if (index >= this.count) {
            throw new IndexOutOfBoundsException("index " + index + " size " + this.count);
        }
    }
}
