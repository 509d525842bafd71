package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PEM private keys made by ssh-keygen -m PEM (RSA plain and re-encrypted with DES-EDE3-CBC, DSA
 * encrypted with AES-128-CBC; passphrase "secret") import through SshKey.fromPem, give the
 * public blob of their .pub file and sign data that the JDK verifies. The same keys as
 * PuTTY-User-Key-File-2 files (RSA aes256-cbc, DSA unencrypted) import through EncryptedKeyFile.
 */
public class SshKeyTest {

    /**
     * Any fixed bytes do: the JDK verifies the same bytes that were signed.
     */
    private static final byte[] DATA = "exchange hash to be signed".getBytes();

    @BeforeClass
    public static void setUp() throws Exception {
        // AppContext.app is static and may already be set by another test in the same JVM.
        if (AppContext.app == null) {
            AppContext.app = new SftpApplication(null, null);
        }
        // the passphrase prompt takes its title from the catalogue, loaded as start-up does
        if (AppContext.app.getLogger() == null) {
            AppContext.app.setLogger(Logger.getLogger(SftpApplication.class));
        }
        Messages.load("english");
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = SshKeyTest.class.getResourceAsStream("/keys/" + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static byte[] pubBlob(String name) throws IOException {
        // A .pub line is "type base64 comment"; field 1 is the key blob. trim drops a line end
        // when no comment follows.
        return Base64.getDecoder().decode(new String(resource(name)).split(" ")[1].trim());
    }

    /** Reads the SSH wire strings of a blob. */
    private static byte[][] strings(byte[] blob, int count) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
        byte[][] s = new byte[count][];
        for (int i = 0; i < count; i++) {
            s[i] = new byte[in.readInt()];
            in.readFully(s[i]);
        }
        assertEquals(0, in.available());
        return s;
    }

    private static SshKey load(String name, String passphrase) throws IOException {
        return SshKey.fromPem(name, resource(name), new TestLoginInfo().answer(passphrase));
    }

    @Test
    public void rsaKeysImportAndSignForTheJdk() throws Exception {
        byte[] pub = pubBlob("rsa.pub");
        // An RSA blob holds "ssh-rsa", e and n. RSAPublicKeySpec takes the modulus first, hence
        // f[2] before f[1]. An mpint carries a leading zero byte when the high bit is set, so
        // BigInteger reads it as positive.
        byte[][] f = strings(pub, 3);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(f[2]), new BigInteger(f[1])));
        String[] pems = { "rsa.pem", "rsa-des3.pem" };
        for (int i = 0; i < pems.length; i++) {
            SshKey k = load(pems[i], "secret");
            assertArrayEquals(pems[i], pub, SshKey.rsaPublicBlob(k));
            // The signature blob holds the name and then the raw signature.
            byte[][] sig = strings(SshKey.rsaSignatureBlob(SshKey.signRsa(DATA, k)), 2);
            assertEquals("ssh-rsa", new String(sig[0]));
            Signature v = Signature.getInstance("SHA1withRSA");
            v.initVerify(key);
            v.update(DATA);
            assertTrue(pems[i], v.verify(sig[1]));
        }
    }

    @Test
    public void encryptedDsaKeyImportsAndSignsForTheJdk() throws Exception {
        byte[] pub = pubBlob("dsa.pub");
        // A DSA blob holds "ssh-dss", p, q, g and y. DSAPublicKeySpec takes y first, then p, q and
        // g.
        byte[][] f = strings(pub, 5);
        PublicKey key = KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(
                new BigInteger(f[4]), new BigInteger(f[1]), new BigInteger(f[2]), new BigInteger(f[3])));
        SshKey k = load("dsa-aes128.pem", "secret");
        assertArrayEquals(pub, SshKey.dssBlob(k));
        byte[][] sig = strings(SshKey.dssSignatureBlob(SshKey.signDsa(DATA, k, AppContext.app.getDigest())), 2);
        assertEquals("ssh-dss", new String(sig[0]));
        // The ssh-dss signature is r and s as plain fixed-length halves, which is the P1363 form,
        // not DER.
        Signature v = Signature.getInstance("SHA1withDSAinP1363Format");
        v.initVerify(key);
        v.update(DATA);
        assertTrue(v.verify(sig[1]));
    }

    @Test
    public void wrongPassphraseIsRefused() throws Exception {
        String[] pems = { "dsa-aes128.pem", "rsa-des3.pem" };
        for (int i = 0; i < pems.length; i++) {
            try {
                // Each of these files is encrypted, so a wrong passphrase must end in an
                // IOException.
                load(pems[i], "wrong");
                fail(pems[i]);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void keyFileWithCarriageReturnLineEndsImports() throws Exception {
        // Every LF becomes CR, so the file has only CR line ends.
        byte[] pem = new String(resource("rsa.pem"), "US-ASCII").replace('\n', '\r').getBytes("US-ASCII");
        // A TestLoginInfo with no answer: the unencrypted key must import without a prompt.
        SshKey k = SshKey.fromPem("rsa.pem", pem, new TestLoginInfo());
        assertArrayEquals(pubBlob("rsa.pub"), SshKey.rsaPublicBlob(k));
    }

    private static SshKey loadPpk(String name, int type, String passphrase) throws Exception {
        EncryptedKeyFile f = new EncryptedKeyFile(resource(name));
        assertTrue(EncryptedKeyFile.isFormat(resource(name)));
        f.parse();
        // An empty passphrase stands for an unencrypted file, and isEncrypted must agree with it.
        assertEquals(passphrase.length() > 0, f.isEncrypted());
        if (passphrase.length() > 0) {
            // A wrong passphrase is refused first, so checkPassword cannot pass by always
            // returning true.
            assertTrue(!f.checkPassword("wrong"));
        }
        assertTrue(f.checkPassword(passphrase));
        // Type 0 is used for the RSA key here and type 2 for the DSA key.
        SshKey k = new SshKey(type);
        f.decryptInto(passphrase, k);
        return k;
    }

    @Test
    public void ppkKeysImportAndSignForTheJdk() throws Exception {
        // A PEM file must not be taken for the PPK format.
        assertTrue(!EncryptedKeyFile.isFormat(resource("rsa.pem")));
        SshKey rsa = loadPpk("rsa-aes256.ppk", 0, "secret");
        assertArrayEquals(pubBlob("rsa.pub"), SshKey.rsaPublicBlob(rsa));
        byte[] sig = SshKey.rsaSignatureBlob(SshKey.signRsa(DATA, rsa));
        assertTrue(SshKey.verifyRsa(DATA, SshKey.rsaSignatureFromBlob(sig), SshKey.rsaPublicFromBlob(pubBlob("rsa.pub"))));
        SshKey dsa = loadPpk("dsa.ppk", 2, "");
        assertArrayEquals(pubBlob("dsa.pub"), SshKey.dssBlob(dsa));
        sig = SshKey.dssSignatureBlob(SshKey.signDsa(DATA, dsa, AppContext.app.getDigest()));
        assertTrue(SshKey.verifyDsa(DATA, SshKey.dssSignatureFromBlob(sig), SshKey.dssPublicFromBlob(pubBlob("dsa.pub"))));
    }
}
