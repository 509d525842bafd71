/* Stand-in for the phone platform's JSR-211 (CHAPI) API, which MicroEmulator lacks and no package serves. */
package javax.microedition.content;

/**
 * Stand-in for the phone platform's JSR-211 (CHAPI) Registry, which MicroEmulator lacks and
 * no package serves. Every application gets the same registry; it has one handler, which takes
 * every invocation and prints the action, type and URL it was asked for to System.out. invoke
 * returns false: the calling MIDlet need not exit for the handler to run.
 */
public class Registry {

    private static final Registry REGISTRY = new Registry();

    private static final ContentHandler PRINTER = new ContentHandler() {
        public String getAppName() {
            return "Printer";
        }

        public String getID() {
            return "stub.printer";
        }
    };

    private Registry() {
    }

    /**
     * @param classname the application's class name (not used).
     * @return the registry.
     */
    public static Registry getRegistry(String classname) {
        // The class name is ignored, whereas the platform rejects an unregistered one.
        return REGISTRY;
    }

    /**
     * @param invocation the request.
     * @return the one handler, for every request.
     * @throws ContentHandlerException never.
     */
    public ContentHandler[] findHandler(Invocation invocation) throws ContentHandlerException {
        return new ContentHandler[] { PRINTER };
    }

    /**
     * hands the request to the handler, which prints it.
     * @param invocation the request.
     * @return false: the caller keeps running.
     * @throws ContentHandlerException never.
     */
    public boolean invoke(Invocation invocation) throws ContentHandlerException {
        System.out.println("content handler " + PRINTER.getID() + ": "
                + invocation.getAction() + " " + invocation.getType() + " "
                + invocation.getURL());
        // Always false, unlike the platform, which may require the MIDlet to exit.
        return false;
    }
}
