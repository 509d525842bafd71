package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cipher of the encrypted stores: a key derived from a password and the salt as
 * LicenseBase.deriveKey does it (HashEngine over PasswordEncoder, 100 rounds, 32 bytes), handed to
 * a RecordStore through createCipher. Only the same password reads the values back.
 */
public class StoreCipherTest {

    private static final byte[] SALT = "0123456789abcdef0123456789abcdef".getBytes();

    @BeforeClass
    public static void setUp() throws Exception {
        Emulator.start();
        Emulator.clearStores();
        if (AppContext.app == null) {
            AppContext.app = new SftpApplication(null, null);
        }
    }

    private static RecordStore open(String password) throws Exception {
        HashEngine e = new HashEngine();
        e.init(PasswordEncoder.encode(password.toCharArray()), SALT, 100);
        byte[] key = ((ByteArrayHolder) e.generate(32)).getData();
        RecordStore store = new RecordStoreCache("ciphertest", AppContext.app.createCipher(key));
        store.start();
        return store;
    }

    @Test
    public void storeReadsBackOnlyUnderItsPassword() throws Exception {
        byte[] bytes = { 0, 1, 2, (byte) 0xff, 17 };
        String text = "a secret text, longer than one cipher block";
        RecordStore store = open("right");
        store.put("text", text);
        store.put("bytes", bytes);
        store.flush();

        RecordStore again = open("right");
        assertEquals(text, again.get("text"));
        assertArrayEquals(bytes, (byte[]) again.get("bytes"));

        RecordStore other = open("wrong");
        assertFalse(text.equals(other.get("text")));
        Object b = other.get("bytes");
        assertFalse(b instanceof byte[] && Arrays.equals(bytes, (byte[]) b));
    }
}
