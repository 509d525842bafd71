package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SFTP file system against the in-process MINA server: listing, writing and
 * reading a file in pieces, folders, rename and delete, and the error for a missing file.
 */
public class SftpFileSystemTest {
    private static File base;
    private File root;
    private SftpServer server;
    private SftpFileSystem fs;
    private FileNode home;
    private TestLoginInfo li;

    @BeforeClass
    public static void setUpClass() throws Exception {
        CoreFixture.start();
        // The key is installed once for the whole class.
        KeyLoader.install(KeyLoader.loadKey());
        base = new File(Emulator.start(), "sftp-fs");
    }

    @Before
    public void setUp() throws Exception {
        CoreFixture.freshSshSettings();
        // A fresh folder for each test, named by nanoTime, so no test sees another's files.
        root = new File(base, Long.toString(System.nanoTime()));
        root.mkdirs();
        server = SftpServer.start(root);
        ConfigNode node = server.node();
        li = new TestLoginInfo().answer("Yes");
        fs = new SftpFileSystem(node);
        home = fs.connect(li);
    }

    @After
    public void tearDown() throws Exception {
        // The client disconnects before the server stops under it.
        fs.disconnect();
        server.stop();
    }

    private FileNode find(FileNode[] list, String name) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].getEntryName().equals(name)) {
                return list[i];
            }
        }
        return null;
    }

    @Test
    public void listsAFolderWithTypesSizesAndTimes() throws Exception {
        // The session starts at "/", which the server maps to root.
        assertEquals("/", home.toString());
        new File(root, "sub").mkdir();
        File a = new File(root, "a.txt");
        Files.write(a.toPath(), "hello".getBytes("UTF-8"));
        // A whole number of seconds, since SFTP reports modification times in seconds; only then
        // does the value come back exact.
        a.setLastModified(1500000000000L);

        FileNode[] list = fs.list(home, true, li);
        assertEquals(2, list.length);
        // Folders are listed with a trailing slash.
        FileNode sub = find(list, "sub/");
        FileNode file = find(list, "a.txt");
        assertTrue(sub.isDirectory());
        assertTrue(file.isFile());
        assertEquals(5, file.getSize());
        assertEquals(1500000000000L, file.getModTime());
    }

    @Test
    public void writesAMegabyteInPiecesAndReadsItBack() throws Exception {
        // 1 MiB = 1048576 bytes in pieces of 50000: 20 full pieces and a last one of 48576, so a
        // short final write is covered.
        byte[] data = new byte[1 << 20];
        // A fixed seed makes the data the same on every run.
        new Random(7).nextBytes(data);
        FileNode target = fs.resolve(home, "big.bin");
        fs.openWrite(target, false, false, li, data.length, true);
        byte[] piece = new byte[50000];
        for (int off = 0; off < data.length; off += piece.length) {
            int n = Math.min(piece.length, data.length - off);
            System.arraycopy(data, off, piece, 0, n);
            // Only the first n bytes of the reused buffer are written.
            fs.writeBytes(piece, n, li);
        }
        fs.commitWrite(li);
        assertTrue(Arrays.equals(data, Files.readAllBytes(new File(root, "big.bin").toPath())));

        fs.openRead(target, 0, li);
        byte[] got = new byte[data.length];
        // A read size unlike the write size; readBytes returns 0 or less at the end of the file.
        byte[] buf = new byte[30000];
        int total = 0;
        int n;
        while ((n = fs.readBytes(buf, buf.length, li)) > 0) {
            System.arraycopy(buf, 0, got, total, n);
            total += n;
        }
        fs.finishRead(li);
        assertEquals(data.length, total);
        assertTrue(Arrays.equals(data, got));
    }

    @Test
    public void makesAndRemovesAFolderRenamesAndDeletesAFile() throws Exception {
        FileNode dir = fs.mkdir(home, "made", li);
        assertTrue(new File(root, "made").isDirectory());
        assertTrue(dir.isDirectory());
        fs.rmdir(dir, li);
        assertFalse(new File(root, "made").exists());

        Files.write(new File(root, "old.txt").toPath(), "x".getBytes("UTF-8"));
        FileNode file = fs.list(home, true, li)[0];
        fs.rename(file, "new.txt", li);
        assertFalse(new File(root, "old.txt").exists());
        assertTrue(new File(root, "new.txt").exists());
        assertEquals("new.txt", file.getEntryName());
        fs.deleteFile(file, li);
        assertFalse(new File(root, "new.txt").exists());
    }

    @Test
    public void aMissingFileRaisesTheAttributesError() throws Exception {
        FileNode missing = fs.resolve(home, "missing.txt");
        // exists reports false for a missing file rather than throwing.
        assertFalse(fs.exists(missing, li));
        try {
            fs.openRead(missing, 0, li);
            fail("opened a missing file");
        } catch (CodedException2 e) {
            // Only the prefix, message 58, is compared.
            assertTrue(e.getMessage(), e.getMessage().startsWith(Messages.getMessage(58)));
        }
    }
}
