package unnamed;

/**
 * Implements HTTP Basic Authentication.
 */
public class BasicAuth {

	private final static Logger log = Logger.getLogger(BasicAuth.class);

    private boolean initialized = false;

    /**
     * <pre>
     * credentials   = &quot;Basic&quot; basic-credentials
     * basic-credentials = base64-user-pass
     * base64-user-pass  = &lt;base64 encoding of user-pass,
     *                     except not limited to 76 char/line&gt;
     * user-pass   = userid &quot;:&quot; password
     * userid      = *&lt;TEXT excluding &quot;:&quot;&gt;
     * password    = *TEXT
     * </pre>
     *
     * @param username
     *            - the username
     * @param password
     *            - the password
     * @return a header field for basic authentication
     */
    public String basicAuthHeader(final String username, final String password) {
        // A null username or password is appended as the text "null".
        StringBuffer up = new StringBuffer();
        up.append(username);
        up.append(":");
        up.append(password);
        // The user-pass text is encoded as ISO-8859-1 before Base64. For example, "user" and
        // "pass" give "Basic dXNlcjpwYXNz".
        byte[] encoded = ByteCodec.encodeBase64(StringCodec.getBytes(up.toString(),
                "ISO-8859-1"));
        return "Basic " + StringCodec.decodeBytes(encoded);
    }

}
