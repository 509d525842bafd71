package unnamed;

/**
 * The data held in memory for the whole run; cleared when the application shuts down.
 */
public final class GlobalCache {

    /**
     * Drops the address book read from the store; the next loadAll reads it again.
     */
    public static void clear() {
        // ConfigNode's cache is the only data this clears.
        ConfigNode.clearCache();
    }
}
