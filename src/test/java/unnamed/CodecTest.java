package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Byte packing, text, Base64, path and name=value rules that the stores and protocols rest on.
 */
public class CodecTest {

    @Test
    public void bigEndianPackingRoundTrips() {
        byte[] b = new byte[8];
        // Big endian: the most significant byte comes first.
        ByteCodec.putInt(0x01020304, b, 0);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 0, 0, 0, 0}, b);
        // -2 is seven ff bytes and then fe, so the round trip checks the sign.
        ByteCodec.putLong(-2L, b, 0);
        assertEquals(-2L, ByteCodec.getLong(b, 0));
        // Only bit 31 is set, so sign-extending the low word into the high word would change the
        // value.
        ByteCodec.putLong(0x80000000L, b, 0);
        assertEquals(0x80000000L, ByteCodec.getLong(b, 0));

        ByteBuffer out = new ByteBuffer(2);
        ByteCodec.writeInt(-5, out);
        // Four bytes for the int and two for the short.
        ByteCodec.writeShort(0xBEEF, out);
        ByteBufferInputStream in = new ByteBufferInputStream(out.toByteArray());
        assertEquals(-5, ByteCodec.readInt(in));
        // 0xBEEF comes back as a positive 48879, so readShort does not sign-extend.
        assertEquals(0xBEEF, ByteCodec.readShort(in));
    }

    @Test
    public void utf8AndLatin1Text() {
        String s = "gr\u00fc\u00df \u20ac";
        byte[] utf8 = ByteCodec.encode(s);
        // g, r and the space take 1 byte each, ü and ß 2 each, and € 3, which makes 10.
        assertEquals(10, utf8.length);
        assertEquals(s, ByteCodec.decodeString(utf8, 0, utf8.length));
        assertEquals("\u00fc", ByteCodec.decodeLatin1(ByteCodec.encodeLatin1("\u00fc"), 0, 1));
    }

    @Test
    public void base64PadsShortGroups() {
        assertEquals("Zg==", new String(ByteCodec.encodeBase64("f".getBytes())));
        assertEquals("Zm8=", new String(ByteCodec.encodeBase64("fo".getBytes())));
        assertEquals("Zm9v", new String(ByteCodec.encodeBase64("foo".getBytes())));
        assertEquals("fo", new String(ByteCodec.decodeBase64("Zm8=")));
        // Line breaks are ignored anywhere, including inside a group before its padding.
        assertEquals("foob", new String(ByteCodec.decodeBase64("Zm9v\nYg==")));
        assertEquals("foob", new String(ByteCodec.decodeBase64("Zm9vYg\n==")));
    }

    @Test
    public void canonicalPaths() {
        // "." is dropped, ".." removes b, "//" collapses, and the trailing slash stays.
        assertEquals("/a/c/", ByteCodec.canonicalizePath("/a/./b/../c//", '/'));
        // ".." at the root stays at the root.
        assertEquals("/", ByteCodec.canonicalizePath("/..", '/'));
        assertEquals("/some/directory/file.txt", ByteCodec.canonicalizePath("//some/directory/file.txt", '/'));
        // A path ending in ".." gives the parent with a trailing slash.
        assertEquals("/x/", ByteCodec.canonicalizePath("/x/y/..", '/'));
    }

    @Test
    public void addressesAndSplitting() {
        assertTrue(ByteCodec.isValidIpAddress("127.0.0.1"));
        assertFalse(ByteCodec.isValidIpAddress("256.0.0.1"));
        assertFalse(ByteCodec.isValidIpAddress("example.org"));
        // An empty field between two separators is kept.
        assertArrayEquals(new String[] {"a", "", "b"}, ByteCodec.split("a,,b", ','));
    }

    @Test
    public void nameValueParserKeepsQuotedSeparators() {
        ObjectList list = new NameValueParser().parse("a=1; b=\"x;y\" ;c", ';');
        assertEquals(3, list.size());
        BaseEntry b = (BaseEntry) list.get(1);
        assertEquals("b", b.getKey());
        assertEquals("x;y", b.getValue());
        assertEquals("1", ((BaseEntry) list.get(0)).getValue());
        // A key without "=" has a null value, not "".
        assertNull(((BaseEntry) list.get(2)).getValue());
        // a slice in the middle of a larger array
        list = new NameValueParser().parse("x=0;a=1;b=2;y=3".toCharArray(), 4, 7, ';');
        assertEquals(2, list.size());
        assertEquals("2", ((BaseEntry) list.get(1)).getValue());
    }
}
