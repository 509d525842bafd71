package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Copy and move of files and folder trees between two local file systems (FileCopier).
 */
public class FileCopierTest {

    static File root;

    @BeforeClass
    public static void boot() throws Exception {
        root = Emulator.start();
        LocalFileSystemTest.boot();
        // this area's test files stay in folders of their own
        new File(root, "c/fs").mkdirs();
        new File(root, "e/fs").mkdirs();
    }

    static void put(String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    static String get(String path) throws Exception {
        return LocalFileSystemTest.read(new File(root, path));
    }

    static LocalFileInterface connected(TestLoginInfo li) throws Exception {
        LocalFileInterface fs = new LocalFileInterface(ConfigNode.getInstance());
        fs.connect(li);
        return fs;
    }

    @Test
    public void copiesAFileAndAFolderTree() throws Exception {
        put("c/fs/tree/a.txt", "alpha");
        put("c/fs/tree/sub/b.txt", "beta");
        new File(root, "c/fs/tree/empty").mkdirs();
        TestLoginInfo li = new TestLoginInfo();
        LocalFileInterface from = connected(li);
        LocalFileInterface to = connected(li);
        FileNode target = to.mkdir(to.resolve(null, "/e/fs/"), "copy1", li);

        FileCopier.copy(from.resolve(null, "/c/fs/tree/a.txt"), target, true, li);
        assertEquals("alpha", get("e/fs/copy1/a.txt"));

        FileCopier.copy(from.resolve(null, "/c/fs/tree/"), target, true, li);
        assertEquals("alpha", get("e/fs/copy1/tree/a.txt"));
        assertEquals("beta", get("e/fs/copy1/tree/sub/b.txt"));
        assertTrue(new File(root, "e/fs/copy1/tree/empty").isDirectory());
        assertEquals("alpha", get("c/fs/tree/a.txt"));
        assertTrue(li.questions.isEmpty());
    }

    @Test
    public void asksBeforeOverwritingAFile() throws Exception {
        put("c/fs/ow/doc.txt", "new");
        put("e/fs/ow/doc.txt", "the old and longer content");
        TestLoginInfo li = new TestLoginInfo().answer("No").answer("Yes");
        LocalFileInterface from = connected(li);
        LocalFileInterface to = connected(li);
        FileNode source = from.resolve(null, "/c/fs/ow/doc.txt");
        FileNode target = to.resolve(null, "/e/fs/ow/");

        try {
            FileCopier.copy(source, target, true, li);
            fail("copied over a refused file");
        } catch (CodedException2 e) {
            assertEquals(Messages.getMessage(85), e.getMessage());
        }
        assertEquals("the old and longer content", get("e/fs/ow/doc.txt"));

        FileCopier.copy(source, target, true, li);
        assertEquals("new", get("e/fs/ow/doc.txt"));
        assertEquals(2, li.questions.size());
        assertTrue((String) li.questions.elementAt(0), ((String) li.questions.elementAt(0)).startsWith("doc.txt exists."));

        // without the prompt the file is overwritten at once
        put("c/fs/ow/doc.txt", "x");
        FileCopier.copy(from.resolve(null, "/c/fs/ow/doc.txt"), target, false, li);
        assertEquals("x", get("e/fs/ow/doc.txt"));
        assertEquals(2, li.questions.size());
    }

    @Test
    public void moveRemovesTheSourceTree() throws Exception {
        put("c/fs/mv/one.txt", "1");
        put("c/fs/mv/deep/er/two.txt", "2");
        TestLoginInfo li = new TestLoginInfo();
        LocalFileInterface from = connected(li);
        LocalFileInterface to = connected(li);
        FileNode source = from.resolve(null, "/c/fs/mv/");
        FileNode target = to.mkdir(to.resolve(null, "/e/fs/"), "moved", li);

        // a move is a copy followed by the recursive delete of the source
        FileCopier.copy(source, target, true, li);
        from.copyTree(source, li);

        assertFalse(new File(root, "c/fs/mv").exists());
        assertEquals("1", get("e/fs/moved/mv/one.txt"));
        assertEquals("2", get("e/fs/moved/mv/deep/er/two.txt"));
    }
}
