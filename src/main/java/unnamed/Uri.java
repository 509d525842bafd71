package unnamed;

/**
 * A URI built from its parts; toString() escapes the characters that may not stand in a URI
 * as %XX of their UTF-8 bytes (a space becomes %20).
 */
public class Uri {

    /**
     * Upper-case digits, so a space is written as %20, not %2f-style lower case.
     */
    private static final String HEX = "0123456789ABCDEF";
    // characters kept as they are, besides letters and digits
    private static final String PATH_CHARS = "-_.!~*'()/:@&=+$,;";
    /**
     * Same as PATH_CHARS plus '?', which a query keeps but a path escapes.
     */
    private static final String QUERY_CHARS = "-_.!~*'()/:@&=+$,;?";

    private String scheme;
    private String authority;
    private String path;
    private String query;

    /**
     * @param scheme the scheme or null.
     * @param authority the authority (host) or null.
     * @param path the path or null, not escaped.
     * @param query the query or null, not escaped.
     */
    public Uri(String scheme, String authority, String path, String query) {
        this.scheme = scheme;
        this.authority = authority;
        this.path = path;
        this.query = query;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (scheme != null) {
            sb.append(scheme);
            sb.append(':');
        }
        if (authority != null) {
            sb.append("//");
            // The authority uses the path's kept set, so '@' and ':' before a user name or port
            // stay as typed.
            escape(sb, authority, PATH_CHARS);
        }
        if (path != null) {
            escape(sb, path, PATH_CHARS);
        }
        if (query != null) {
            sb.append('?');
            escape(sb, query, QUERY_CHARS);
        }
        return sb.toString();
    }

    private static void escape(StringBuffer sb, String text, String keep) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || keep.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                String part = String.valueOf(c);
                // a character outside the BMP is escaped as one code point
                if (c >= 0xd800 && c <= 0xdbff && i + 1 < text.length()) {
                    // The high surrogate and the char after it are encoded together, so UTF-8
                    // gives one 4-byte sequence for the pair.
                    part = text.substring(i, i + 2);
                    i++;
                }
                byte[] bytes;
                try {
                    bytes = part.getBytes("UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    bytes = new byte[] { (byte) c };
                }
                for (int j = 0; j < bytes.length; j++) {
                    sb.append('%');
                    // Shifting then masking with 0x0f gives 0..15 even for negative bytes; 0xC3
                    // gives "C" then "3".
                    sb.append(HEX.charAt((bytes[j] >> 4) & 0x0f));
                    sb.append(HEX.charAt(bytes[j] & 0x0f));
                }
            }
        }
    }
}
