package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Diffie-Hellman through PublicKeyHolder (KeyGenerator, RandomBigInteger, SignatureEngine) with
 * the Oakley group 2 prime that diffie-hellman-group1-sha1 uses.
 */
public class KeyExchangeTest {

    private static final BigInteger P = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
            + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
            + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16);

    @BeforeClass
    public static void setUp() {
        if (AppContext.app == null) {
            AppContext.app = new SftpApplication(null, null);
        }
    }

    private static KeyProvider party() {
        KeyProvider k = new PublicKeyHolder();
        k.setPrimaryBytes(P.toByteArray());
        k.setSecondaryBytes(BigInteger.valueOf(2).toByteArray());
        k.reset();
        return k;
    }

    @Test
    public void bothSidesAgreeOnTheSecret() {
        KeyProvider a = party();
        KeyProvider b = party();
        byte[] e = a.getPublicKey();
        byte[] f = b.getPublicKey();
        BigInteger ev = new BigInteger(e);
        assertTrue(ev.compareTo(BigInteger.ONE) > 0 && ev.compareTo(P) < 0);
        assertTrue(!new BigInteger(f).equals(ev));
        a.setTertiaryBytes(f);
        b.setTertiaryBytes(e);
        assertArrayEquals(a.getSignature(), b.getSignature());
    }
}
