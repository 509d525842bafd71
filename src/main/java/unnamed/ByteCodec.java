package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Static helpers for byte packing (big-endian), text encoding, paths and device flags; the few
 * instance methods format fingerprints for display.
 */
public final class ByteCodec {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    // device flags; none of these quirks apply on a plain MIDP device

    public static boolean isBlackBerry() {
        return false;
    }

    public static boolean isLimitedDevice() {
        return false;
    }

    public static boolean supportsNetworking() {
        return false;
    }

    public static boolean needsListWorkaround() {
        return false;
    }

    public static boolean requiresSocketDelay() {
        return false;
    }

    public static boolean isNativeInputAvailable() {
        return false;
    }

    public static boolean isTouchAvailable() {
        return false;
    }

    /**
     * Default of the reversed soft buttons setting.
     */
    public static boolean canReverseSoftButtons() {
        return false;
    }

    /**
     * Default of the exit options setting.
     */
    public static boolean hasExitOptions() {
        return false;
    }

    // big-endian packing

    public static void putInt(int value, byte[] buf, int off) {
        buf[off] = (byte) (value >>> 24);
        buf[off + 1] = (byte) (value >>> 16);
        buf[off + 2] = (byte) (value >>> 8);
        buf[off + 3] = (byte) value;
    }

    public static int getInt(byte[] buf, int off) {
        // Masking with 255 undoes the sign extension of each byte before shifting.
        return ((buf[off] & 255) << 24) | ((buf[off + 1] & 255) << 16) | ((buf[off + 2] & 255) << 8) | (buf[off + 3] & 255);
    }

    public static void putLong(long value, byte[] buf, int off) {
        putInt((int) (value >>> 32), buf, off);
        putInt((int) value, buf, off + 4);
    }

    public static long getLong(byte[] buf, int off) {
        // The low word is masked so its sign bit does not spread into the high word. For example,
        // a low int of -1 adds 0xFFFFFFFF, not all ones.
        return ((long) getInt(buf, off) << 32) | (getInt(buf, off + 4) & 0xFFFFFFFFL);
    }

    public static void writeShort(int value, byte[] buf, int off) {
        buf[off] = (byte) (value >>> 8);
        buf[off + 1] = (byte) value;
    }

    public static void writeInt(int value, ByteBuffer out) {
        // OutputStream.write keeps only the low 8 bits, so the shift alone selects each byte.
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    public static void writeShort(int value, ByteBuffer out) {
        out.write(value >>> 8);
        out.write(value);
    }

    /**
     * A read past the end gives -1 bytes, so the result is then garbage rather than an exception.
     */
    public static int readInt(ByteBufferInputStream in) {
        return ((in.read() & 255) << 24) | ((in.read() & 255) << 16) | ((in.read() & 255) << 8) | (in.read() & 255);
    }

    public static int readShort(ByteBufferInputStream in) {
        return ((in.read() & 255) << 8) | (in.read() & 255);
    }

    /**
     * Writes a 16 bit code, e.g. a TLS cipher suite.
     */
    public static void writeCode(int code, OutputStream out) throws IOException {
        out.write(code >>> 8);
        out.write(code);
    }

    public static short readUint8(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("EOF");
        }
        // Returned as a short so the unsigned range 0..255 fits.
        return (short) b;
    }

    public static int readUint16(InputStream in) throws IOException {
        int hi = in.read();
        int lo = in.read();
        // End of stream is -1, whose sign bit makes the OR negative if either byte is missing.
        if ((hi | lo) < 0) {
            throw new IOException("EOF");
        }
        return (hi << 8) | lo;
    }

    public static void writeUint8(short value, byte[] buf, int off) {
        buf[off] = (byte) value;
    }

    // text

    public static byte[] encode(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default encoding.
            return s.getBytes();
        }
    }

    /**
     * Hex digits separated by colons, as fingerprints are shown.
     */
    public static String encode(byte[] data) {
        StringBuffer sb = new StringBuffer(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // Shifting then masking with 15 drops the sign extension. For example, the bytes {1,
            // 0xAB} give "01:ab".
            sb.append(HEX[(data[i] >> 4) & 15]).append(HEX[data[i] & 15]);
        }
        return sb.toString();
    }

    public static String decode(byte[] data) {
        return decodeString(data, 0, data.length);
    }

    public static String decodeString(byte[] data, int off, int len) {
        try {
            return new String(data, off, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data, off, len);
        }
    }

    public static byte[] encodeLatin1(String s) {
        byte[] result = new byte[s.length()];
        for (int i = 0; i < result.length; i++) {
            char c = s.charAt(i);
            // One byte per char; chars above 255 become '?'.
            result[i] = (byte) (c < 256 ? c : '?');
        }
        return result;
    }

    public static String decodeLatin1(byte[] data, int off, int len) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (data[off + i] & 255);
        }
        return new String(chars);
    }

    public static byte[] encodeBase64(byte[] data) {
        // Four chars for every three bytes, rounded up, plus one spare: 10 bytes reserve 17.
        ByteBuffer out = new ByteBuffer((data.length + 2) / 3 * 4 + 1);
        try {
            new Base64Codec().processToStream(data, 0, data.length, out);
        } catch (IOException e) {
            // The target is in memory; any IOException is rethrown unchecked, so callers need no
            // handler.
            throw new RuntimeException(e.toString());
        }
        return out.toByteArray();
    }

    public static byte[] decodeBase64(String data) {
        // Three bytes for every four chars, plus one: 16 chars reserve 13. The buffer grows if
        // that is short.
        ByteBuffer out = new ByteBuffer(data.length() * 3 / 4 + 1);
        try {
            new Base64Codec().decodeString(data, out);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return out.toByteArray();
    }

    /**
     * MD5 of the range.
     */
    public static byte[] hash(byte[] data, int off, int len) {
        Md5Sha1Digest d = new Md5Sha1Digest(0);
        d.writeBytes(data, off, len);
        byte[] result = new byte[d.size()];
        d.readBytes(result, 0);
        return result;
    }

    // streams

    /**
     * Reads until len bytes are in or the stream ends; returns the count read.
     */
    public static int readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            // read may deliver fewer bytes than asked, so this loops. A total below len means the
            // stream ended.
            int n = in.read(buf, off + total, len - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    public static void readFully(byte[] buf, int len, InputStream in) throws IOException {
        if (readFully(in, buf, 0, len) != len) {
            throw new IOException("EOF");
        }
    }

    public static byte[] readFully(InputStream in) throws IOException {
        ByteBuffer out = new ByteBuffer(1024);
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Accepts a body held as bytes or as a stream.
     */
    public static byte[] readFully(Object body) throws IOException {
        if (body instanceof byte[]) {
            return (byte[]) body;
        }
        // Anything other than a byte array must be an InputStream, or the cast throws
        // ClassCastException.
        return readFully((InputStream) body);
    }

    public static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            // skip may return 0 without the stream having ended. Reading one byte tells end of
            // stream from a stall, and counts as one skipped.
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new IOException("EOF");
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }

    /**
     * Reads a whole file, at most max bytes of it.
     */
    public static byte[] readFile(AbstractFileSystem fs, String path, long max, LoginInfo li) throws CodedException2 {
        FileNode file = fs.resolve(null, path);
        // The attributes are fetched first, so getSize below reflects the file.
        fs.getAttributes(file, li);
        long remaining = Math.min(file.getSize(), max);
        ByteBuffer out = new ByteBuffer((int) remaining + 1);
        byte[] buf = new byte[512];
        fs.openRead(file, 0, li);
        try {
            while (remaining > 0) {
                // No read asks for more than remains, so at most max bytes are taken. An early end
                // returns the shorter content without an error.
                int n = fs.readBytes(buf, (int) Math.min(remaining, buf.length), li);
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                remaining -= n;
            }
        } catch (CodedException2 e) {
            // A failed read is aborted before rethrowing; finishRead runs only after a loop that
            // did not throw.
            fs.abortRead(li);
            throw e;
        }
        fs.finishRead(li);
        return out.toByteArray();
    }

    // misc

    public static boolean bytesEqual(byte[] a, byte[] b) {
        if (a == null || b == null || a.length != b.length) {
            // Reached for a null or a length mismatch: two nulls are equal, while one null or
            // different lengths are not.
            return a == b;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for a dotted quad of four numbers 0..255.
     */
    public static boolean isValidIpAddress(String s) {
        // split keeps empty parts, so "1..2.3" or "1.2.3." fails the count or the empty check.
        String[] parts = split(s, '.');
        if (parts.length != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (parts[i].length() == 0 || parts[i].length() > 3) {
                return false;
            }
            for (int j = 0; j < parts[i].length(); j++) {
                if (!Character.isDigit(parts[i].charAt(j))) {
                    return false;
                }
            }
            // At most three digits, so parsing cannot overflow; leading zeros such as "010" are
            // accepted.
            if (Integer.parseInt(parts[i]) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty parts are kept: "a..b" gives three parts, and "" gives one empty part.
     */
    public static String[] split(String s, char delim) {
        Vector parts = new Vector();
        int start = 0;
        int pos;
        while ((pos = s.indexOf(delim, start)) >= 0) {
            parts.addElement(s.substring(start, pos));
            start = pos + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Sorts in place, case-insensitively.
     */
    public static void sort(String[] names) {
        // Insertion sort, which is stable, so names equal ignoring case keep their order.
        for (int i = 1; i < names.length; i++) {
            String s = names[i];
            int j = i - 1;
            while (j >= 0 && names[j].toLowerCase().compareTo(s.toLowerCase()) > 0) {
                names[j + 1] = names[j];
                j--;
            }
            names[j + 1] = s;
        }
    }

    /**
     * Removes ".", ".." and empty segments; a leading and a trailing delimiter are kept, and ".."
     * never climbs above the root. For example "/a/./b/../c//" gives "/a/c/".
     */
    public static String canonicalizePath(String path, char delim) {
        String[] parts = split(path, delim);
        Vector kept = new Vector();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() == 0 || parts[i].equals(".")) {
                continue;
            }
            if (parts[i].equals("..")) {
                if (kept.size() > 0) {
                    kept.removeElementAt(kept.size() - 1);
                }
                continue;
            }
            kept.addElement(parts[i]);
        }
        StringBuffer sb = new StringBuffer(path.length());
        boolean absolute = path.length() > 0 && path.charAt(0) == delim;
        for (int i = 0; i < kept.size(); i++) {
            if (i > 0 || absolute) {
                sb.append(delim);
            }
            sb.append((String) kept.elementAt(i));
        }
        // split always yields at least one part, so the last part exists even for "".
        String last = parts[parts.length - 1];
        if (kept.size() > 0 && (last.length() == 0 || last.equals(".") || last.equals(".."))) {
            sb.append(delim);
        }
        // When everything is removed, an absolute path leaves "/" and a relative one leaves "".
        if (sb.length() == 0 && absolute) {
            sb.append(delim);
        }
        return sb.toString();
    }

    public static String fullPathOf(FileNode node) {
        String path = node.getPath();
        return (path == null ? "" : path) + node.getEntryName();
    }

    /**
     * Content type by file extension; unknown ones give application/octet-stream.
     */
    public static String mimeTypeOf(FileNode node) {
        String name = node.getEntryName().toLowerCase();
        // With no dot, lastIndexOf gives -1 and the whole name is the extension; a file named
        // "txt" gives text/plain.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        // Pairs of extension and content type.
        String[] map = {"txt", "text/plain", "htm", "text/html", "html", "text/html", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "mp3", "audio/mpeg",
            "wav", "audio/x-wav", "3gp", "video/3gpp", "mp4", "video/mp4", "pdf", "application/pdf",
            "zip", "application/zip", "jar", "application/java-archive", "jad", "text/vnd.sun.j2me.app-descriptor"};
        for (int i = 0; i < map.length; i += 2) {
            if (map[i].equals(ext)) {
                return map[i + 1];
            }
        }
        return "application/octet-stream";
    }

    // instance helpers

    public boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    public boolean isDebugMode() {
        return false;
    }

    /**
     * MD5 fingerprint of a host key, on a line of its own.
     */
    public String toDisplayString(byte[] keyData) {
        return encode(hash(keyData, 0, keyData.length)) + "\n";
    }

    /**
     * MD5 and SHA-1 fingerprints of an encoded certificate.
     */
    public String fingerprint(byte[] encoded) {
        Md5Sha1Digest sha = new Md5Sha1Digest(1);
        sha.writeBytes(encoded, 0, encoded.length);
        byte[] sha1 = new byte[sha.size()];
        sha.readBytes(sha1, 0);
        return "MD5: " + encode(hash(encoded, 0, encoded.length)) + "\nSHA1: " + encode(sha1) + "\n";
    }
}
