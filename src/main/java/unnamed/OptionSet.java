/*
 * Holds a timeout and a verbose flag, defaulting to 3 and false.
 */
package unnamed;

public class OptionSet implements Settings {
    private int timeout;
    private boolean verbose;
    
    public OptionSet(final int timeout, final boolean verbose) {
        this.timeout = timeout;
        this.verbose = verbose;
    }
    
    public OptionSet() {
        this(3, false);
    }
}
