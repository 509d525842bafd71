package unnamed;

/**
 * The start-up splash. The splash screen is a plain Component that the next screen replaces, so
 * there is nothing left to close.
 */
public class Splash {

    /**
     * No instances: close is static and the only member.
     */
    private Splash() {
    }

    public static void close() {
    }
}
