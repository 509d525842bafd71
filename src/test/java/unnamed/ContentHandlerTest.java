package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Opening and mailing a local file through the content handler registry (the JSR-211 stand-in
 * prints what it was asked to do).
 */
public class ContentHandlerTest {

    @BeforeClass
    public static void boot() throws Exception {
        FileCopierTest.boot();
    }

    /** the application as it runs where the platform offers content handlers */
    static SftpApplication chapiApp() {
        return new SftpApplication(null, "midlet") {
            public SessionCallback getSessionCallback() {
                return new AttachmentLauncher(this);
            }

            public Launchable getTray() {
                return new AttachmentLauncher(this);
            }
        };
    }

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
        FileCopierTest.put("c/fs/chapi/my photo.png", "png");
        TestLoginInfo li = new TestLoginInfo();
        LocalFileInterface fs = FileCopierTest.connected(li);
        final FileNode file = fs.resolve(null, "/c/fs/chapi/my photo.png");
        final SftpApplication app = chapiApp();

        String open = printed(new Runnable() {
            public void run() {
                try {
                    new OpenFileAction(app, file).execute();
                } catch (CodedException2 e) {
                    throw new RuntimeException(e.toString());
                }
            }
        });
        assertTrue(open, open.indexOf(" open ") > 0);
        assertTrue(open, open.trim().endsWith(" file:///c/fs/chapi/my%20photo.png"));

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
        assertEquals("send image/png file:///c/fs/chapi/my%20photo.png",
                send.trim().substring(send.indexOf(": ") + 2));
    }
}
