package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Settings kept in RMS through RecordStoreCache: every value type survives flush and reload,
 * removals persist, and start-up defaults fill only what is missing.
 */
public class SettingsStoreTest {

    @BeforeClass
    public static void setUp() throws Exception {
        CoreFixture.start();
    }

    @Before
    public void clear() throws Exception {
        // Every test starts from empty RMS stores, so any value read back was written by that
        // test.
        Emulator.clearStores();
    }

    @Test
    public void everyValueTypeSurvivesFlushAndReload() throws Exception {
        // A null cipher stores the values unencrypted.
        RecordStore store = new RecordStoreCache(CoreFixture.SETTINGS, null);
        store.start();
        Hashtable inner = new Hashtable();
        // Non-ASCII characters check that the string encoding round-trips them.
        inner.put("name", "gr\u00fc\u00dfe");
        // An empty element and an empty nested table cover the edges of the list and table
        // encodings.
        inner.put("list", new String[] {"a", "", "c"});
        inner.put("deep", new Hashtable());
        store.put("int", new Integer(-7));
        // 1L << 40 = 1099511627776 does not fit 32 bits, so any truncation to int would show.
        store.put("long", new Long(1L << 40));
        store.put("string", "h\u00e9llo");
        // (byte) 255 is -1 and checks that negative bytes keep their value.
        store.put("bytes", new byte[] {0, 1, (byte) 255});
        store.put("table", inner);
        store.flush();

        // A second cache on the same name reads only what the flush wrote to RMS, not the first
        // cache's memory.
        RecordStore again = new RecordStoreCache(CoreFixture.SETTINGS, null);
        again.start();
        assertEquals(new Integer(-7), again.get("int"));
        assertEquals(new Long(1L << 40), again.get("long"));
        assertEquals("h\u00e9llo", again.get("string"));
        assertArrayEquals(new byte[] {0, 1, (byte) 255}, (byte[]) again.get("bytes"));
        Hashtable table = (Hashtable) again.get("table");
        assertEquals("gr\u00fc\u00dfe", table.get("name"));
        assertArrayEquals(new String[] {"a", "", "c"}, (String[]) table.get("list"));
        assertEquals(0, ((Hashtable) table.get("deep")).size());
    }

    @Test
    public void removedKeyStaysRemovedAfterReload() throws Exception {
        RecordStore store = new RecordStoreCache(CoreFixture.SETTINGS, null);
        store.start();
        store.put("a", "1");
        store.put("b", "2");
        store.flush();
        // Putting null removes the key; the second flush must write the removal and not just skip
        // the key.
        store.put("a", null);
        store.flush();

        RecordStore again = new RecordStoreCache(CoreFixture.SETTINGS, null);
        again.start();
        assertNull(again.get("a"));
        assertEquals("2", again.get("b"));
        // Only "b" is left.
        assertEquals(1, again.keys().length);
    }

    @Test
    public void encryptedStoreHidesValuesButReadsThemBack() throws Exception {
        // The same key is used for the reload, which must decrypt what this store wrote.
        byte[] key = new byte[32];
        key[0] = 7;
        RecordStore store = new RecordStoreCache(CoreFixture.BOOKMARKS, new DefaultCipher(key));
        store.start();
        Hashtable table = new Hashtable();
        table.put("host", "secret-host");
        table.put("list", new String[] {"secret-a", "secret-b"});
        store.put("entry", table);
        store.put("raw", "secret-raw".getBytes());
        store.flush();

        // Opens the RMS store directly (false: it must already exist) to see the records as stored
        // bytes.
        javax.microedition.rms.RecordStore rms =
            javax.microedition.rms.RecordStore.openRecordStore(CoreFixture.BOOKMARKS, false);
        javax.microedition.rms.RecordEnumeration e = rms.enumerateRecords(null, null, false);
        while (e.hasNextElement()) {
            // ISO-8859-1 maps every byte to one char, so indexOf searches the raw bytes.
            String text = new String(e.nextRecord(), "ISO-8859-1");
            assertEquals(-1, text.indexOf("secret"));
            // Keys stay readable in the records; only the values are hidden.
            assertTrue(text.indexOf("entry") >= 0 || text.indexOf("raw") >= 0);
        }
        rms.closeRecordStore();

        RecordStore again = new RecordStoreCache(CoreFixture.BOOKMARKS, new DefaultCipher(key));
        again.start();
        Hashtable read = (Hashtable) again.get("entry");
        assertEquals("secret-host", read.get("host"));
        assertArrayEquals(new String[] {"secret-a", "secret-b"}, (String[]) read.get("list"));
        assertEquals("secret-raw", new String((byte[]) again.get("raw")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void putRefusesUnsupportedType() {
        // Object is none of the supported value types; put refuses it even before start.
        new RecordStoreCache(CoreFixture.SETTINGS, null).put("x", new Object());
    }

    @Test
    public void initFillsMissingDefaultsAndKeepsStoredValues() throws Exception {
        RecordStore store = new RecordStoreCache(CoreFixture.SETTINGS, null);
        store.start();
        store.put("_36", new Integer(2));
        store.flush();

        // read through the store objects: an application left running by earlier tests may
        // switch AppContext to its own store at any time
        RecordStore first = new RecordStoreCache(CoreFixture.SETTINGS, null);
        // init adds defaults only for missing keys: "_36" keeps its stored 2.
        AppContext.init(first);
        first.flush();
        assertEquals(new Integer(2), first.get("_36"));
        assertEquals(new Integer(15), first.get("_59"));
        assertEquals(new Integer(1), first.get("_60"));
        byte[] salt = (byte[]) first.get("_30");
        // A missing salt is generated, 32 bytes long.
        assertEquals(32, salt.length);
    }
}
