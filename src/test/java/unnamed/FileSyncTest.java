package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sync of one local folder into another (FileCopier.sync), as a sync profile runs it: an older
 * source and an expired deadline are refused.
 */
public class FileSyncTest {

    static File root;

    @BeforeClass
    public static void boot() throws Exception {
        root = Emulator.start();
        LocalFileSystemTest.boot();
    }

    static LocalFileInterface fs(String baseDir) {
        ConfigNode node = ConfigNode.getInstance();
        // The shared instance's base dir is reset on each call before the interface is built from
        // it.
        node.set(ConfigNode.BASE_DIR, baseDir);
        try {
            return new LocalFileInterface(node);
        } catch (CodedException2 e) {
            // Wrapped unchecked, so fs can be called where no throws clause is allowed.
            throw new RuntimeException(e.toString());
        }
    }

    static String sync(String from, String to, long deadline) throws CodedException2 {
        // The destination folder must exist under the emulator root before syncing.
        new File(root, to).mkdirs();
        return FileCopier.sync(fs(from), fs(to), false, null, "state-dir.example", false, null, null, deadline,
                new TestLoginInfo());
    }

    @Test
    public void refusesAnOlderSourceAndAnExpiredDeadline() throws Exception {
        // A fixed time makes the older source exactly one minute (60000 ms) earlier.
        long t = 1500000000000L;
        BrowseDriver.write(new File(root, "c/fs/s2/doc.txt"), "doc");
        new File(root, "c/fs/s2/doc.txt").setLastModified(t);
        // A deadline of 0 runs unrestricted; 1 is long past and is refused below.
        assertEquals("1 files updated.", sync("/c/fs/s2/", "/e/fs/s2/", 0));

        new File(root, "c/fs/s2/doc.txt").setLastModified(t - 60000);
        try {
            sync("/c/fs/s2/", "/e/fs/s2/", 0);
            fail("synced an older source");
        } catch (CodedException2 e) {
            // The text must appear after the start of the message.
            assertTrue(e.getMessage(), e.getMessage().indexOf("Unexpected old source") > 0);
        }
        try {
            sync("/c/fs/s2/", "/e/fs/s2/", 1);
            fail("synced after the deadline");
        } catch (CodedException2 e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Lifetime") > 0);
        }
        // The refused syncs must leave the first copy untouched.
        assertEquals("doc", BrowseDriver.read(new File(root, "e/fs/s2/doc.txt")));
    }
}
