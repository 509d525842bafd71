package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * String and byte conversions under a named character encoding, for protocol text such as HTTP
 * headers; an unsupported encoding falls back to ISO-8859-1.
 */
public final class StringCodec {

    public static byte[] getBytes(String s, String encoding) {
        try {
            // An unknown encoding name gives Latin-1 bytes rather than an exception.
            return s.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            return ByteCodec.encodeLatin1(s);
        }
    }

    public static String decode(byte[] data, int off, int len, String encoding) {
        try {
            return new String(data, off, len, encoding);
        } catch (UnsupportedEncodingException e) {
            return ByteCodec.decodeLatin1(data, off, len);
        }
    }

    /**
     * ASCII text such as a chunk size line.
     */
    public static String decodeBytes(byte[] data) {
        // The whole array is decoded as Latin-1, one char per byte, whatever encoding is in use
        // elsewhere.
        return ByteCodec.decodeLatin1(data, 0, data.length);
    }
}
