/* Stand-in for the phone platform's JSR-211 (CHAPI) API, which MicroEmulator lacks and no package serves. */
package javax.microedition.content;

/**
 * Stand-in for the phone platform's JSR-211 (CHAPI) Invocation, which MicroEmulator lacks:
 * a request to a content handler (URL, action, type, arguments, handler ID).
 */
public class Invocation {

    private String url;
    private String action;
    private String type;
    private String id;
    private String[] args = new String[0];
    private boolean responseRequired = true;

    public Invocation(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setArgs(String[] args) {
        this.args = args == null ? new String[0] : args;
    }

    public void setResponseRequired(boolean responseRequired) {
        this.responseRequired = responseRequired;
    }

    /**
     * The stand-in registry knows no content types: the type is the one set before, else the
     * type is unknown.
     * @return the type.
     * @throws ContentHandlerException TYPE_UNKNOWN when no type is set.
     */
    public String findType() throws ContentHandlerException {
        // Unlike the platform, which may ask the URL's server, this stub only returns a type set
        // before.
        if (type == null) {
            throw new ContentHandlerException("type unknown: " + url,
                    ContentHandlerException.TYPE_UNKNOWN);
        }
        return type;
    }
}
