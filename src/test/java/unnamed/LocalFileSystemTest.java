package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local file system (LocalFileInterface) on the emulator's JSR-75 roots c/ and e/.
 */
public class LocalFileSystemTest {

    static File root;

    @BeforeClass
    public static void boot() throws Exception {
        // The emulator starts first, and its root is where c/ and e/ are checked on disk.
        root = Emulator.start();
        CoreFixture.start();
    }

    /**
     * Folder entry names end in a slash, as "c/" does below. Returns null when no entry has the
     * name.
     */
    static FileNode child(FileNode[] list, String name) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].getEntryName().equals(name)) {
                return list[i];
            }
        }
        return null;
    }

    static void write(AbstractFileSystem fs, FileNode file, String text, LoginInfo li)
            throws Exception {
        // The length is counted in UTF-8 bytes, not chars, so openWrite is told what writeBytes
        // will send.
        byte[] data = text.getBytes("UTF-8");
        // Open, write, then commit; the file on disk is only checked after commitWrite.
        fs.openWrite(file, true, false, li, data.length, true);
        fs.writeBytes(data, data.length, li);
        fs.commitWrite(li);
    }

    static String read(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        try {
            byte[] buf = new byte[(int) f.length()];
            int n = 0;
            // A read may return fewer bytes than asked, so this loops until the whole length is
            // in.
            while (n < buf.length) {
                n += in.read(buf, n, buf.length - n);
            }
            return new String(buf, "UTF-8");
        } finally {
            in.close();
        }
    }

    @Test
    public void listsRootsAndFoldersAndMakesFolders() throws Exception {
        LocalFileInterface fs = new LocalFileInterface(ConfigNode.getInstance());
        TestLoginInfo li = new TestLoginInfo();
        FileNode top = fs.connect(li);
        assertEquals("/", top.toString());

        FileNode[] roots = fs.list(top, true, li);
        FileNode c = child(roots, "c/");
        assertTrue(c != null && c.isDirectory());
        assertTrue(child(roots, "e/") != null);

        FileNode made = fs.mkdir(c, "fs-docs", li);
        // A folder's path and entry name join to its full path, with a trailing slash.
        assertEquals("/c/fs-docs/", made.getPath() + made.getEntryName());
        assertTrue(new File(root, "c/fs-docs").isDirectory());
        // making it again gives the existing folder
        assertTrue(fs.mkdir(c, "fs-docs", li).isDirectory());

        new File(root, "c/fs-docs/x.txt").createNewFile();
        // A file made directly on disk shows up in the listing as well.
        FileNode[] inDocs = fs.list(made, true, li);
        assertEquals(1, inDocs.length);
        assertTrue(inDocs[0].isFile());
        assertEquals("/c/fs-docs/x.txt", inDocs[0].toString());
    }

    @Test
    public void writesOverwritesRenamesAndDeletesAFile() throws Exception {
        LocalFileInterface fs = new LocalFileInterface(ConfigNode.getInstance());
        TestLoginInfo li = new TestLoginInfo();
        fs.connect(li);
        FileNode c = fs.resolve(null, "/c/");
        FileNode file = fs.resolve(c, "fs-note.txt");

        write(fs, file, "hello world, a long first text", li);
        assertEquals("hello world, a long first text", read(new File(root, "c/fs-note.txt")));
        // overwriting with a shorter text leaves no tail of the old one
        write(fs, file, "short", li);
        assertEquals("short", read(new File(root, "c/fs-note.txt")));

        // The rename updates this same FileNode, so exists and deleteFile below act on the new
        // name.
        fs.rename(file, "fs-renamed.txt", li);
        assertFalse(new File(root, "c/fs-note.txt").exists());
        assertEquals("short", read(new File(root, "c/fs-renamed.txt")));
        assertTrue(fs.exists(file, li));

        fs.deleteFile(file, li);
        assertFalse(new File(root, "c/fs-renamed.txt").exists());
        assertFalse(fs.exists(file, li));
    }

    @Test
    public void refusesFoldersInTheVirtualRoot() throws Exception {
        LocalFileInterface fs = new LocalFileInterface(ConfigNode.getInstance());
        TestLoginInfo li = new TestLoginInfo();
        FileNode top = fs.connect(li);
        try {
            // The virtual root above c/ and e/ takes no folders. The refusal is a CodedException2
            // whose text starts with message 83.
            fs.mkdir(top, "x", li);
            fail("mkdir in the virtual root");
        } catch (CodedException2 e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(Messages.getMessage(83)));
        }
    }
}
