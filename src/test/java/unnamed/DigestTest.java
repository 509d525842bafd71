package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.security.MessageDigest;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MD5 and SHA-1 (Md5Sha1Digest) against the JDK at every length around the block and its padding
 * boundary, which an SSH login need not meet; HMAC is taken by SshSessionTest's logins.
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
        // A fixed seed makes a failing length reproducible.
        Random r = new Random(3);
        String[] names = { "MD5", "SHA-1" };
        for (int alg = 0; alg < 2; alg++) {
            Md5Sha1Digest d = new Md5Sha1Digest(alg);
            MessageDigest jdk = MessageDigest.getInstance(names[alg]);
            // The range 0 to 199 covers the empty message, 55 and 56 (where padding spills into a
            // second block), 64, 119, 120 and 128.
            for (int len = 0; len < 200; len++) {
                byte[] data = new byte[len];
                r.nextBytes(data);
                // For len 100, the first 33 bytes go through writeByte and the other 67 go in one
                // writeBytes call.
                int split = len / 3;
                for (int i = 0; i < split; i++) {
                    d.writeByte(data[i]);
                }
                d.writeBytes(data, split, len - split);
                byte[] out = new byte[d.size()];
                d.readBytes(out, 0);
                // One digest serves every length, so if this does not reset it, the next message's
                // output is wrong.
                d.close();
                assertArrayEquals(names[alg] + " length " + len, jdk.digest(data), out);
            }
        }
    }
}
