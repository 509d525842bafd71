package javax.microedition.content;

/**
 * Stand-in for the phone platform's JSR-211 (CHAPI) ContentHandler, which MicroEmulator
 * lacks: a registered program, named by its application name and ID.
 */
public interface ContentHandler {

    String getAppName();

    String getID();
}
