package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MD5 and SHA-1 (Md5Sha1Digest2) against the JDK, and HMAC against the RFC 2202 vectors.
 */
public class DigestTest {

    @BeforeClass
    public static void setUp() {
        if (AppContext.app == null) {
            AppContext.app = new SftpApplication(null, null);
        }
    }

    /**
     * Lengths around the 64-byte block and its padding boundary, fed byte-wise and in bulk into
     * one digest that is reset between messages.
     */
    @Test
    public void digestsAgreeWithJdk() throws Exception {
        Random r = new Random(3);
        String[] names = { "MD5", "SHA-1" };
        for (int alg = 0; alg < 2; alg++) {
            Md5Sha1Digest2 d = new Md5Sha1Digest2(alg);
            MessageDigest jdk = MessageDigest.getInstance(names[alg]);
            for (int len = 0; len < 200; len++) {
                byte[] data = new byte[len];
                r.nextBytes(data);
                int split = len / 3;
                for (int i = 0; i < split; i++) {
                    d.writeByte(data[i]);
                }
                d.writeBytes(data, split, len - split);
                byte[] out = new byte[d.size()];
                d.readBytes(out, 0);
                d.close();
                assertArrayEquals(names[alg] + " length " + len, jdk.digest(data), out);
            }
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static byte[] fill(int n, int b) {
        byte[] a = new byte[n];
        for (int i = 0; i < n; i++) {
            a[i] = (byte) b;
        }
        return a;
    }

    private static void check(int alg, byte[] key, byte[] data, String expected) {
        Hmac mac = new Hmac(new Md5Sha1Digest2(alg));
        mac.init(new ByteArrayHolder(key));
        byte[] out = new byte[mac.getMacSize()];
        // twice: doFinal leaves the MAC ready for the next message under the same key
        for (int i = 0; i < 2; i++) {
            mac.update(data, 0, data.length);
            assertEquals(out.length, mac.doFinal(out, 0));
            assertArrayEquals(expected, hex(expected), out);
        }
    }

    /**
     * RFC 2202 test cases 1, 2, 3 and 6 (a key longer than the block) for HMAC-MD5 and HMAC-SHA1.
     */
    @Test
    public void hmacMatchesRfc2202() {
        byte[] what = "what do ya want for nothing?".getBytes();
        byte[] longData = "Test Using Larger Than Block-Size Key - Hash Key First".getBytes();
        check(0, fill(16, 0x0b), "Hi There".getBytes(), "9294727a3638bb1c13f48ef8158bfc9d");
        check(0, "Jefe".getBytes(), what, "750c783e6ab0b503eaa86e310a5db738");
        check(0, fill(16, 0xaa), fill(50, 0xdd), "56be34521d144c88dbb8c733f0e8b3f6");
        check(0, fill(80, 0xaa), longData, "6b1ab7fe4bd7bf8f0b62e6ce61b9d0cd");
        check(1, fill(20, 0x0b), "Hi There".getBytes(), "b617318655057264e28bc0b6fb378c8ef146be00");
        check(1, "Jefe".getBytes(), what, "effcdf6ae5eb2fa2d27416d5f184df9c259a7c79");
        check(1, fill(20, 0xaa), fill(50, 0xdd), "125d7342b9ac11cd91a39af48aa17b4f63f175d3");
        check(1, fill(80, 0xaa), longData, "aa4ae5e15272d00e95705637ce8a3b55ed402112");
    }
}
