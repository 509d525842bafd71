package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.PublicKey;

import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SSH transport and login against the in-process MINA server, through Session as the
 * file system opens it: adapter, socket, SessionContext, the authentication methods and the
 * known hosts.
 */
public class SshSessionTest {
    private static File root;
    private SftpServer server;
    private HostKeyRepository keys;
    private ConfigNode node;

    @BeforeClass
    public static void setUpClass() throws Exception {
        CoreFixture.start();
        // The key is installed once for the class; the server is restarted for each test.
        KeyLoader.install(KeyLoader.loadKey());
        root = new File(Emulator.start(), "sftp-session");
        root.mkdirs();
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts from fresh settings, so no host key is known yet.
        keys = CoreFixture.freshSshSettings();
        server = SftpServer.start(root);
        node = server.node();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * The session is left open; callers must disconnect it.
     */
    private Session connect(LoginInfo li) throws Exception {
        Session s = new Session(node, AppContext.app.createAdapter(node));
        s.connect(li);
        return s;
    }

    /** Connects, checks the session runs and closes it. */
    private void loginAndClose(LoginInfo li) throws Exception {
        Session s = connect(li);
        SessionContext c = s.getSession();
        try {
            assertTrue(c.isConnected());
        } finally {
            s.disconnect();
        }
        // After disconnect the context must report not connected.
        assertFalse(c.isConnected());
    }

    @Test
    public void passwordLoginWithEachCipherAndMac() throws Exception {
        server.restrictAuth("password");
        String[] ciphers = {"aes128-ctr", "aes192-ctr", "aes256-ctr", "aes128-cbc", "aes192-cbc", "aes256-cbc", "3des-cbc"};
        // One TestLoginInfo serves every login, so its questions add up across all of them.
        TestLoginInfo li = new TestLoginInfo().answer("Yes");
        for (int i = 0; i < ciphers.length; i++) {
            // Each login negotiates only the given cipher, with hmac-sha1 and no compression.
            server.restrict(ciphers[i], "hmac-sha1", "none");
            loginAndClose(li);
        }
        String[] macs = {"hmac-md5", "hmac-md5-96", "hmac-sha1", "hmac-sha1-96"};
        for (int i = 0; i < macs.length; i++) {
            server.restrict("aes128-ctr", macs[i], "none");
            loginAndClose(li);
        }
        // the host key was asked about once, then known
        assertEquals(1, li.questions.size());
    }

    @Test
    public void groupExchangeWithDssHostKeyAndCompression() throws Exception {
        // The server restarts with a DSS host key on a new port, so the node's port is set again.
        server.stop();
        server = SftpServer.start(root, "ssh-dss");
        node.set(ConfigNode.PORT, Integer.toString(server.getPort()));
        server.restrictKex("diffie-hellman-group-exchange-sha1");
        node.set(ConfigNode.COMPRESSION, "1");
        // The file is deleted and written anew, so it holds exactly the 100000 bytes.
        new File(root, "z.txt").delete();
        byte[] text = new byte[100000];
        for (int i = 0; i < text.length; i++) {
            // A repeating seven-letter pattern gives the compression something to shrink.
            text[i] = (byte) ('a' + i % 7);
        }
        java.nio.file.Files.write(new File(root, "z.txt").toPath(), text);
        String[] comp = {"zlib", "zlib@openssh.com"};
        TestLoginInfo li = new TestLoginInfo().answer("Yes");
        for (int i = 0; i < comp.length; i++) {
            // Only the compression is given for this pass.
            server.restrict(null, null, comp[i]);
            Session s = connect(li);
            try {
                SftpChannel sftp = s.openSftpChannel();
                sftp.open();
                InputStream in = sftp.openRead("/z.txt", 0);
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                // Reading stops at the first count that is not positive, whether 0 or -1.
                while ((n = in.read(b, 0, b.length)) > 0) {
                    got.write(b, 0, n);
                }
                in.close();
                assertTrue(java.util.Arrays.equals(text, got.toByteArray()));
            } finally {
                s.disconnect();
            }
        }
        // The single host key question names the DSS key type.
        assertTrue(((String) li.questions.elementAt(0)).indexOf("ssh-dss") >= 0);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        node.set(ConfigNode.PASSWORD, "wrong");
        // host key accepted, then for each method the prompt after the refusal is cancelled
        String[] methods = {"password", "keyboard-interactive"};
        TestLoginInfo li = new TestLoginInfo().answer("Yes");
        for (int i = 0; i < methods.length; i++) {
            server.restrictAuth(methods[i]);
            // After the refusal, the next prompt is answered with null, which cancels it.
            li.answer(null);
            try {
                connect(li);
                fail("login with a wrong password");
            } catch (CodedException2 e) {
                assertEquals(Messages.getMessage(61), e.getMessage());
                // The cause is carried in the wrapped exception and is checked by its text.
                assertTrue(String.valueOf(e.getWrapped()).indexOf("Auth cancel") >= 0);
            }
        }
        // One host key question, plus one re-prompt for each of the two methods.
        assertEquals(3, li.questions.size());
    }

    @Test
    public void keyboardInteractiveLoginAnswersThePasswordPrompt() throws Exception {
        server.restrictAuth("keyboard-interactive");
        loginAndClose(new TestLoginInfo().answer("Yes"));
    }

    @Test
    public void disconnectWhileTheSocketOpensClosesIt() throws Exception {
        // Whatever connections are open now must be the same once the test ends.
        int open = BaseChannel.getOpenConnections().length;
        final Session s = new Session(node, AppContext.app.createAdapter(node));
        // The flag is reset in finally, so a failure cannot leave it set for later tests.
        AppContext.put("_60", true);
        try {
            // the network question comes while the socket opens; the user disconnects meanwhile
            s.connect(new TestLoginInfo() {
                // This disconnects from inside connect's prompt, then answers "Yes" so connect
                // goes on.
                public String askChoice(String title, String message, String[] choices, int def) {
                    s.disconnect();
                    return "Yes";
                }
            });
        } finally {
            AppContext.put("_60", false);
        }
        assertEquals(open, BaseChannel.getOpenConnections().length);
    }

    @Test
    public void publicKeyLoginWithImportedRsaAndDsaKeys() throws Exception {
        server.restrictAuth("publickey");
        // With no password, only the key can authenticate.
        node.set(ConfigNode.PASSWORD, "");
        String[] files = {"id_rsa", "id_dsa"};
        TestLoginInfo li = new TestLoginInfo().answer("Yes");
        for (int i = 0; i < files.length; i++) {
            SshKey key = SshKey.fromPem(files[i], resource("/ssh/" + files[i]), li);
            keys.storeKey(files[i], key);
            node.set(ConfigNode.IDENTITY_KEY, files[i]);
            // not yet authorized: refused
            try {
                connect(li);
                fail("login with a key the server does not know");
            } catch (CodedException2 e) {
                assertEquals(Messages.getMessage(61), e.getMessage());
            }
            // Once its JDK public key is authorized on the server, the same key logs in.
            server.authorizedKeys.add(publicKey(key));
            loginAndClose(li);
        }
    }

    @Test
    public void unknownHostKeyIsAskedForStoredAndAChangeReported() throws Exception {
        // refused: nothing stored
        try {
            // The host key is refused with "No".
            connect(new TestLoginInfo().answer("No"));
            fail("connected to a refused host");
        } catch (CodedException2 e) {
            assertTrue(String.valueOf(e.getWrapped()).indexOf("reject HostKey") >= 0);
        }
        // A refused host key must not be stored.
        assertEquals(0, keys.getHostKeys().getEntries().length);

        TestLoginInfo li = new TestLoginInfo().answer("Yes");
        loginAndClose(li);
        String question = (String) li.questions.elementAt(0);
        assertTrue(question, question.indexOf("[127.0.0.1]:" + server.getPort()) >= 0);
        SshPublicKey[] known = keys.getHostKeys().getEntries();
        assertEquals(1, known.length);
        assertEquals("[127.0.0.1]:" + server.getPort(), known[0].getName());
        // known now: no question
        loginAndClose(new TestLoginInfo());

        // another key stored for the host: the change is reported, not asked about
        byte[] other = (byte[]) known[0].getKeyData().clone();
        other[other.length - 1] ^= 1;
        // The entry is rewritten under the same name with the altered key data.
        keys.setKnownHosts(ByteCodec.encode(known[0].getName() + " ssh-rsa "
                + ByteCodec.decode(ByteCodec.encodeBase64(other)) + "\n"));
        try {
            connect(new TestLoginInfo());
            fail("connected although the host key changed");
        } catch (CodedException2 e) {
            assertTrue(String.valueOf(e.getWrapped()).indexOf("HAS CHANGED") >= 0);
        }
        // removing the known host (the known hosts page) asks again on the next connect
        assertEquals(null, keys.removeHostKey(0, new TestLoginInfo().answer("Ok")));
        assertEquals(0, keys.getHostKeys().getEntries().length);
        loginAndClose(new TestLoginInfo().answer("Yes"));
    }

    /**
     * The name is an absolute resource path, and the whole resource is read.
     */
    static byte[] resource(String name) throws Exception {
        InputStream in = SshSessionTest.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The JDK public key of an imported key, from its SSH blob. */
    static PublicKey publicKey(SshKey key) throws Exception {
        // Type 2 is taken as DSA; any other type is read as RSA. MINA's buffer turns the SSH blob
        // into a JDK key.
        byte[] blob = key.getType() == 2 ? SshKey.dssBlob(key) : SshKey.rsaPublicBlob(key);
        return new ByteArrayBuffer(blob).getRawPublicKey();
    }
}
