package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Opening and mailing a local file through the content handler registry (the JSR-211 stand-in
 * prints what it was asked to do).
 */
public class ContentHandlerTest {

    /**
     * System.out is restored even when r throws. Autoflush makes sure everything printed has
     * reached the buffer.
     */
    static String printed(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void openAndMailHandTheFileUrlToTheHandler() throws Exception {
        // the build starts the test JVM with microedition.chapi.version=1.0, as the start script does
        final SyncApplication app = TestApp.start();
        BrowseDriver.write(new java.io.File(Emulator.start(), "c/fs/chapi/my photo.png"), "png");
        TestLoginInfo li = new TestLoginInfo();
        LocalFileInterface fs = new LocalFileInterface(ConfigNode.getInstance());
        fs.connect(li);
        final FileNode file = fs.resolve(null, "/c/fs/chapi/my photo.png");

        String open = printed(new Runnable() {
            public void run() {
                try {
                    new OpenFileAction(app, file).execute();
                } catch (CodedException2 e) {
                    // Runnable cannot throw the checked CodedException2, so it is wrapped.
                    throw new RuntimeException(e.toString());
                }
            }
        });
        assertTrue(open, open.indexOf(" open ") > 0);
        // The space in the name is encoded as %20 in the URL.
        assertTrue(open, open.trim().endsWith(" file:///c/fs/chapi/my%20photo.png"));
        // the stand-in finds no type, so the file's full path is given as the type
        assertTrue(open, open.indexOf(" open /c/fs/chapi/my photo.png ") > 0);

        final TestLoginInfo task = li;
        String send = printed(new Runnable() {
            public void run() {
                try {
                    app.getTray().sendFiles(new FileNode[] { file }, task);
                } catch (CodedException2 e) {
                    throw new RuntimeException(e.toString());
                }
            }
        });
        // Everything up to and including the first ": " is dropped before comparing.
        assertEquals("send image/png file:///c/fs/chapi/my%20photo.png",
                send.trim().substring(send.indexOf(": ") + 2));
    }
}
