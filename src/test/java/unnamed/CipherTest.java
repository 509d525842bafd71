package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.util.Random;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SSH packet ciphers of KeyLoader (AES from the /binarystuff tables, 3DES) against javax.crypto.
 */
public class CipherTest {

    private static final String[] JDK = { "AES/CBC/NoPadding", "AES/CBC/NoPadding", "AES/CBC/NoPadding",
            "DESede/CBC/NoPadding", "AES/CTR/NoPadding", "AES/CTR/NoPadding", "AES/CTR/NoPadding",
            "DESede/CTR/NoPadding" };

    @BeforeClass
    public static void setUp() {
        if (AppContext.app == null) {
            AppContext.app = new SftpApplication(null, null);
        }
    }

    /**
     * Types 0-7 (aes128/192/256-cbc, 3des-cbc, aes128/192/256-ctr, 3des-ctr), encrypted in two
     * calls so the chaining state must carry over, and decrypted back. The IV ends in 0xff bytes,
     * so the CTR counter carries across bytes.
     */
    @Test
    public void packetCiphersAgreeWithJdk() throws Exception {
        Random r = new Random(7);
        for (int type = 0; type < 8; type++) {
            KeyLoader enc = new KeyLoader(type);
            int bs = enc.getBlockSize();
            byte[] key = new byte[enc.getKeySize()];
            byte[] iv = new byte[enc.getIvSize()];
            byte[] plain = new byte[bs * 5];
            r.nextBytes(key);
            r.nextBytes(iv);
            r.nextBytes(plain);
            iv[iv.length - 1] = (byte) 0xfe;
            iv[iv.length - 2] = (byte) 0xff;
            String alg = JDK[type].substring(0, JDK[type].indexOf('/'));
            javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance(JDK[type]);
            jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
            byte[] expected = jdk.doFinal(plain);

            enc.init(0, key, iv);
            byte[] out = new byte[plain.length];
            enc.process(plain, 0, bs * 2, out, 0);
            enc.process(plain, bs * 2, bs * 3, out, bs * 2);
            assertArrayEquals(JDK[type] + " key " + key.length, expected, out);

            KeyLoader dec = new KeyLoader(type);
            dec.init(1, key, iv);
            byte[] back = new byte[plain.length];
            dec.process(out, 0, bs, back, 0);
            dec.process(out, bs, bs * 4, back, bs);
            assertArrayEquals(JDK[type] + " decrypt", plain, back);
        }
    }
}
