package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shell channel: a "session" channel with a pty request and the "shell" request,
 * whose output comes back through the channel's pipe.
 */
public class ShellChannelTest {
    /**
     * Shared by all tests; made once, under the emulator's root.
     */
    private static File root;
    private SftpServer server;

    @BeforeClass
    public static void setUpClass() throws Exception {
        CoreFixture.start();
        KeyLoader.install(KeyLoader.loadKey());
        root = new File(Emulator.start(), "sftp-shell");
        root.mkdirs();
    }

    @Before
    public void setUp() throws Exception {
        // Settings are made afresh before each test, and a new server started.
        CoreFixture.freshSshSettings();
        server = SftpServer.start(root);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void shellWithPtyEchoesACommandsOutput() throws Exception {
        ConfigNode node = server.node();
        Session s = new Session(node, AppContext.app.createAdapter(node));
        s.connect(new TestLoginInfo().answer("Yes"));
        try {
            SshChannel shell = s.getSession().openChannel("shell");
            shell.connect();
            OutputStream out = shell.getOutputStream();
            // $TERM is the terminal type of the pty request
            out.write("echo shell-$((6*7))-$TERM\n".getBytes("US-ASCII"));
            out.flush();
            InputStream in = shell.io.input;
            StringBuffer got = new StringBuffer();
            // The loop ends at the marker, at end of stream or after ten seconds. read() blocks,
            // so the deadline is only checked between bytes.
            long end = System.currentTimeMillis() + 10000;
            while (got.toString().indexOf("shell-42-vt100") < 0 && System.currentTimeMillis() < end) {
                int c = in.read();
                if (c == -1) {
                    break;
                }
                got.append((char) c);
            }
            // The message holds all output read, to show what came back on failure.
            assertTrue(got.toString(), got.toString().indexOf("shell-42-vt100") >= 0);
            shell.disconnect();
        } finally {
            s.disconnect();
        }
    }
}
