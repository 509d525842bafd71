package unnamed;

/**
 * HTTP Digest authentication (RFC 2617, MD5, qop "auth" when the server offers it): remembers the
 * server's challenge and answers it for each request.
 */
public class DigestAuth {
    private String realm = "";
    private String nonce = "";
    private String opaque = null;
    private String qop = null;
    private String algorithm = null;
    private int nonceCount = 0;

    /**
     * Reads realm, nonce, qop, opaque and algorithm from a "Digest ..." challenge.
     */
    public void parseChallenge(String challenge) {
        String rest = challenge.trim();
        if (rest.startsWith("Digest")) {
            // Drops the 6-letter scheme name so the loop starts at the first parameter.
            rest = rest.substring(6);
        }
        int i = 0;
        while (i < rest.length()) {
            int eq = rest.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String name = rest.substring(i, eq).trim();
            // A name that follows a stray extra comma still matches once that comma is stripped.
            if (name.startsWith(",")) {
                name = name.substring(1).trim();
            }
            String value;
            int next;
            // A quoted value runs to the next double quote, or to the end if there is none; commas
            // inside it, as in qop="auth,auth-int", stay part of the value.
            if (eq + 1 < rest.length() && rest.charAt(eq + 1) == '"') {
                int end = rest.indexOf('"', eq + 2);
                if (end < 0) {
                    end = rest.length();
                }
                value = rest.substring(eq + 2, end);
                next = rest.indexOf(',', end);
            } else {
                next = rest.indexOf(',', eq);
                // An unquoted value ends at the next comma and is trimmed.
                value = rest.substring(eq + 1, next < 0 ? rest.length() : next).trim();
            }
            if (name.equalsIgnoreCase("realm")) {
                realm = value;
            } else if (name.equalsIgnoreCase("nonce")) {
                nonce = value;
            } else if (name.equalsIgnoreCase("opaque")) {
                opaque = value;
            } else if (name.equalsIgnoreCase("qop")) {
                qop = value;
            } else if (name.equalsIgnoreCase("algorithm")) {
                algorithm = value;
            }
            if (next < 0) {
                break;
            }
            i = next + 1;
        }
        // Each new challenge restarts the count, so its first request sends nc 00000001.
        nonceCount = 0;
    }

    private static String md5Hex(String s) {
        Md5Sha1Digest md5 = new Md5Sha1Digest(0);
        // ISO-8859-1 turns each char below 256 into one byte.
        byte[] data = StringCodec.getBytes(s, "ISO-8859-1");
        md5.writeBytes(data, 0, data.length);
        byte[] out = new byte[md5.size()];
        md5.readBytes(out, 0);
        return StringCodec.decodeBytes(HexCodec.encode(out));
    }

    /**
     * The Authorization header value for one request; the body is not part of qop "auth".
     */
    public String digestAuthHeader(String user, String password, String method, String uri, Object entity) {
        String ha1 = md5Hex(user + ":" + realm + ":" + password);
        String ha2 = md5Hex(method + ":" + uri);
        // Tokens may be split by commas or spaces; the comma wrap matches whole tokens, so "auth,
        // auth-int" becomes ",auth,,auth-int," and matches, but "auth-int" alone does not.
        boolean auth = qop != null && ("," + qop.replace(' ', ',') + ",").indexOf(",auth,") >= 0;
        StringBuffer header = new StringBuffer("Digest username=\"");
        header.append(user).append("\", realm=\"").append(realm);
        header.append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append('"');
        if (auth) {
            nonceCount++;
            String nc = Integer.toHexString(nonceCount);
            // nc is eight hex digits: a count of 10 gives 0000000a.
            while (nc.length() < 8) {
                nc = "0" + nc;
            }
            // cnonce joins the clock and this object's hash code, both in hex.
            String cnonce = Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(hashCode());
            // With qop, response = MD5(HA1:nonce:nc:cnonce:auth:HA2); nc grows by one per request
            // on the same nonce.
            String response = md5Hex(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2);
            header.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce);
            header.append("\", response=\"").append(response).append('"');
        } else {
            // Without qop auth, response = MD5(HA1:nonce:HA2), with no nc or cnonce.
            header.append(", response=\"").append(md5Hex(ha1 + ":" + nonce + ":" + ha2)).append('"');
        }
        if (opaque != null) {
            header.append(", opaque=\"").append(opaque).append('"');
        }
        if (algorithm != null) {
            header.append(", algorithm=").append(algorithm);
        }
        return header.toString();
    }
}
