package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sync of one local folder into another (FileCopier.sync), as a sync profile runs it.
 */
public class FileSyncTest {

    static final String STATE = "state-dir.example";

    static File root;

    @BeforeClass
    public static void boot() throws Exception {
        root = Emulator.start();
        FileCopierTest.boot();
    }

    static LocalFileInterface fs(String baseDir) {
        ConfigNode node = ConfigNode.getInstance();
        node.set(ConfigNode.BASE_DIR, baseDir);
        try {
            return new LocalFileInterface(node);
        } catch (CodedException2 e) {
            throw new RuntimeException(e.toString());
        }
    }

    static void put(String path, String text, long time) throws Exception {
        FileCopierTest.put(path, text);
        new File(root, path).setLastModified(time);
    }

    static String sync(String from, String to, boolean move, FileFilter filter, long deadline)
            throws CodedException2 {
        new File(root, to).mkdirs();
        return FileCopier.sync(fs(from), fs(to), false, null, STATE, move, null, filter, deadline,
                new TestLoginInfo());
    }

    @Test
    public void copiesNewAndNewerFilesOnly() throws Exception {
        long t = 1500000000000L;
        put("c/fs/s1/one.txt", "one", t);
        put("c/fs/s1/skip.tmp", "tmp", t);
        put("c/fs/s1/sub/two.txt", "two", t);
        FileFilter txt = new FileFilter("*.txt", true, false);

        assertEquals("2 files updated.", sync("/c/fs/s1/", "/e/fs/s1/", false, txt, 0));
        assertEquals("one", FileCopierTest.get("e/fs/s1/one.txt"));
        assertEquals("two", FileCopierTest.get("e/fs/s1/sub/two.txt"));
        assertFalse(new File(root, "e/fs/s1/skip.tmp").exists());
        assertTrue(new File(root, "e/fs/s1/" + STATE + "/status").isFile());

        assertEquals("0 files updated.", sync("/c/fs/s1/", "/e/fs/s1/", false, txt, 0));

        put("c/fs/s1/one.txt", "1", t + 60000);
        new File(root, "e/fs/s1/sub/two.txt").delete();
        assertEquals("2 files updated.", sync("/c/fs/s1/", "/e/fs/s1/", false, txt, 0));
        assertEquals("1", FileCopierTest.get("e/fs/s1/one.txt"));
        assertEquals("two", FileCopierTest.get("e/fs/s1/sub/two.txt"));
        assertFalse(new File(root, "e/fs/s1/skip.tmp").exists());
    }

    @Test
    public void refusesAnOlderSourceAndAnExpiredDeadline() throws Exception {
        long t = 1500000000000L;
        put("c/fs/s2/doc.txt", "doc", t);
        assertEquals("1 files updated.", sync("/c/fs/s2/", "/e/fs/s2/", false, null, 0));

        new File(root, "c/fs/s2/doc.txt").setLastModified(t - 60000);
        try {
            sync("/c/fs/s2/", "/e/fs/s2/", false, null, 0);
            fail("synced an older source");
        } catch (CodedException2 e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Unexpected old source") > 0);
        }
        try {
            sync("/c/fs/s2/", "/e/fs/s2/", false, null, 1);
            fail("synced after the deadline");
        } catch (CodedException2 e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Lifetime") > 0);
        }
        assertEquals("doc", FileCopierTest.get("e/fs/s2/doc.txt"));
    }

    @Test
    public void moveRemovesSyncedSourceFiles() throws Exception {
        put("c/fs/s3/a.txt", "a", 1500000000000L);
        put("c/fs/s3/in/b.txt", "b", 1500000000000L);

        assertEquals("2 files updated.", sync("/c/fs/s3/", "/e/fs/s3/", true, null, 0));
        assertEquals("a", FileCopierTest.get("e/fs/s3/a.txt"));
        assertEquals("b", FileCopierTest.get("e/fs/s3/in/b.txt"));
        assertFalse(new File(root, "c/fs/s3/a.txt").exists());
        assertFalse(new File(root, "c/fs/s3/in/b.txt").exists());
        assertFalse(new File(root, "e/fs/s3/" + STATE).exists());
    }
}
