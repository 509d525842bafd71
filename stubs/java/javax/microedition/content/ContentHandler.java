/* Stand-in for the phone platform's JSR-211 (CHAPI) API, which MicroEmulator lacks and no package serves. */
package javax.microedition.content;

/**
 * Stand-in for the phone platform's JSR-211 (CHAPI) ContentHandler, which MicroEmulator
 * lacks: a registered program, named by its application name and ID.
 */
public interface ContentHandler {

    /**
     * Only two of the platform interface's methods are declared here.
     */
    String getAppName();

    String getID();
}
