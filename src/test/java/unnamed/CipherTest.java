package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.util.Random;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SSH packet cipher 3des-ctr of KeyLoader (type 7), which the test server does not offer,
 * against javax.crypto; the other types are taken by SshSessionTest's logins. The store cipher's
 * padding check.
 */
public class CipherTest {

    @BeforeClass
    public static void setUp() {
        // The application is made only when no earlier test in the same JVM has set one.
        if (AppContext.app == null) {
            AppContext.app = new SftpApplication(null, null);
        }
    }

    /**
     * Encrypted in two calls so the counter must carry over, and decrypted back. The IV ends in
     * 0xff bytes, so the counter carries across bytes.
     */
    @Test
    public void tripleDesCtrAgreesWithJdk() throws Exception {
        // A fixed seed gives the same key, IV and data on every run.
        Random r = new Random(7);
        KeyLoader enc = new KeyLoader(7);
        int bs = enc.getBlockSize();
        byte[] key = new byte[enc.getKeySize()];
        byte[] iv = new byte[enc.getIvSize()];
        byte[] plain = new byte[bs * 5];
        r.nextBytes(key);
        r.nextBytes(iv);
        r.nextBytes(plain);
        // With an IV ending ff fe, the second block's counter ends ff ff and the third carries
        // into the byte before them. Five blocks reach that carry.
        iv[iv.length - 1] = (byte) 0xfe;
        iv[iv.length - 2] = (byte) 0xff;
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("DESede/CTR/NoPadding");
        jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        byte[] expected = jdk.doFinal(plain);

        // Mode 0 is used to encrypt here and mode 1 to decrypt.
        enc.init(0, key, iv);
        byte[] out = new byte[plain.length];
        // Split as 2 + 3 blocks, and decrypted below as 1 + 4, so the counter has to carry over at
        // different points.
        enc.process(plain, 0, bs * 2, out, 0);
        enc.process(plain, bs * 2, bs * 3, out, bs * 2);
        assertArrayEquals(expected, out);

        KeyLoader dec = new KeyLoader(7);
        dec.init(1, key, iv);
        byte[] back = new byte[plain.length];
        dec.process(out, 0, bs, back, 0);
        dec.process(out, bs, bs * 4, back, bs);
        assertArrayEquals(plain, back);
    }

    /** The store cipher (AES-CBC, PKCS7) refuses a last block whose pad byte is zero. */
    @Test(expected = FormatException.class)
    public void storeCipherRefusesAZeroPadByte() throws Exception {
        KeyLoader.install(KeyLoader.loadKey());
        byte[] key = new byte[32];
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
        jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        // Whatever the key, decryption gives back the 16 zero bytes. The last byte 0 is no PKCS7
        // pad length, since valid lengths are 1 to 16.
        new DefaultCipher(key).decrypt(jdk.doFinal(new byte[16]), 0, 16);
    }
}
