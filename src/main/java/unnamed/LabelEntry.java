/*
 * Key/value entry that renders as one "key: value" line ended by CR LF, writing a null key or
 * value as empty text; toString returns the same line.
 */
package unnamed;

public class LabelEntry extends BaseEntry
{
    private boolean dirty;
    
    public LabelEntry() {
        this(null, null);
    }
    
    public LabelEntry(final String key, final String value) {
        super(key, value);
        this.dirty = false;
    }
    
    public String toLine() {
        return new StringBuffer().append((null == this.getKey()) ? "" : this.getKey()).append(": ").append((null == this.getValue()) ? "" : this.getValue()).append("\r\n").toString();
    }
    
    public String toString() {
        return this.toLine();
    }
}
