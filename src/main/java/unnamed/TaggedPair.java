/*
 * Keeps two Blob values with getters and no setters, and passes the boolean flag to BoolValue.
 */
package unnamed;

/**
 * Holds a flag and two values.
 */
public class TaggedPair extends BoolValue {
    private Blob first;
    private Blob second;

    public TaggedPair(boolean tagged, Blob first, Blob second) {
        super(tagged);

        this.first = first;
        this.second = second;
    }

    public Blob getFirst() {
        return first;
    }

    public Blob getSecond() {
        return second;
    }
}
