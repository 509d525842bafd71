package unnamed;

/**
 * A key with a string value, as parsed from a header or a name=value list.
 */
public class BaseEntry {
    private String key;
    private String value;

    public BaseEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only the value can change; the key stays fixed after construction.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
