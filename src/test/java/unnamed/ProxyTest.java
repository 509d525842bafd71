package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SFTP login through the proxy chain: AdapterFactory builds one adapter per link
 * from the profile's PROXY names; SOCKS4a, SOCKS5 with RFC 1929 login, HTTP CONNECT (small
 * in-process proxies) and an SSH gate (a second MINA server reached over direct-tcpip); CONNECT
 * through a proxy that asks for a login, and the Proxies/Gates and SSL Certificates pages.
 */
public class ProxyTest {
    private static File root;
    private SftpServer server;
    private FakeProxy proxy;
    private ConfigNode node;

    @BeforeClass
    public static void setUpClass() throws Exception {
        CoreFixture.start();
        KeyLoader.install(KeyLoader.loadKey());
        root = new File(Emulator.start(), "sftp-proxy");
        root.mkdirs();
        java.nio.file.Files.write(new File(root, "p.txt").toPath(), "through the proxy".getBytes("US-ASCII"));
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts from fresh SSH settings and its own server.
        CoreFixture.freshSshSettings();
        server = SftpServer.start(root);
        node = server.node();
        node.set(ConfigNode.NAME, "target");
        // a name only the proxy knows
        node.set(ConfigNode.HOST, "sftp.proxied");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Only some tests create a proxy.
        if (proxy != null) {
            proxy.close();
        }
    }

    private ConfigNode proxyNode(String name, Byte type, int port) {
        ConfigNode p = new ConfigNode(type);
        p.set(ConfigNode.NAME, name);
        p.set(ConfigNode.HOST, "127.0.0.1");
        // The port is stored as text.
        p.set(ConfigNode.PORT, Integer.toString(port));
        return p;
    }

    /** Logs in through the profile's adapter chain and reads the file. */
    private void readThrough(TestLoginInfo li) throws Exception {
        // The adapter chain is built from the node's PROXY name. The adapter is closed after the
        // session, in the finally block.
        Adapter adapter = AppContext.app.createAdapter(node);
        Session s = new Session(node, adapter);
        s.connect(li);
        try {
            SftpChannel sftp = s.openSftpChannel();
            sftp.open();
            InputStream in = sftp.openRead("/p.txt", 0);
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            int c;
            // Reads byte by byte until -1, the end of the remote file.
            while ((c = in.read()) != -1) {
                got.write(c);
            }
            in.close();
            assertEquals("through the proxy", got.toString("US-ASCII"));
        } finally {
            s.disconnect();
            adapter.close();
        }
    }

    /** A proxy that asks for proxyuser's login, saved with that password, for the server's node. */
    private void useProxyWithLogin(String name, Byte type, String password) throws Exception {
        // One proxy per test. A second call saves the profile again, pointing at the same proxy,
        // which always wants proxyuser / proxypass; the password argument is only what the profile
        // holds.
        if (proxy == null) {
            proxy = new FakeProxy(server.getPort(), "proxyuser", "proxypass");
        }
        ConfigNode p = proxyNode(name, type, proxy.getPort());
        p.set(ConfigNode.USER, "proxyuser");
        p.set(ConfigNode.PASSWORD, password);
        ConfigNode.save(p);
        node.set(ConfigNode.PROXY, name);
    }

    @Test
    public void socks5WithLoginAndNamedTarget() throws Exception {
        useProxyWithLogin("socks5", ConfigNode.SOCKS5, "proxypass");
        readThrough(new TestLoginInfo().answer("Yes"));
        // The target name reaches the proxy unresolved, together with the login it accepted.
        assertEquals("SOCKS5 proxyuser sftp.proxied:" + server.getPort(), proxy.requests.elementAt(0));
    }

    @Test
    public void socks5RefusedLoginFails() throws Exception {
        useProxyWithLogin("socks5", ConfigNode.SOCKS5, "wrong");
        try {
            readThrough(new TestLoginInfo());
            fail("a refused proxy login connected");
        } catch (CodedException2 e) {
            assertTrue(e.toString(), e.toString().indexOf(Messages.getMessage(83)) >= 0);
        }
    }

    @Test
    public void socks4aSendsTheHostName() throws Exception {
        proxy = new FakeProxy(server.getPort(), null, null);
        ConfigNode.save(proxyNode("socks4", ConfigNode.SOCKS4A, proxy.getPort()));
        node.set(ConfigNode.PROXY, "socks4");
        readThrough(new TestLoginInfo().answer("Yes"));
        // SOCKS4a carries the name after the user id, so the proxy sees sftp.proxied and not an
        // address.
        assertEquals("SOCKS4 sftp.proxied:" + server.getPort(), proxy.requests.elementAt(0));
    }

    @Test
    public void httpsProxyConnectTunnel() throws Exception {
        proxy = new FakeProxy(server.getPort(), null, null);
        ConfigNode.save(proxyNode("https", ConfigNode.HTTPS, proxy.getPort()));
        node.set(ConfigNode.PROXY, "https");
        readThrough(new TestLoginInfo().answer("Yes"));
        assertEquals("CONNECT sftp.proxied:" + server.getPort(), proxy.requests.elementAt(0));
    }

    @Test
    public void httpsProxyAskingForALogin() throws Exception {
        useProxyWithLogin("https", ConfigNode.HTTPS, "proxypass");
        readThrough(new TestLoginInfo().answer("Yes"));
        assertEquals("CONNECT sftp.proxied:" + server.getPort(), proxy.requests.elementAt(0));
        // The same proxy, now saved with the wrong password: the 407 reply must surface in the
        // error.
        useProxyWithLogin("https", ConfigNode.HTTPS, "wrong");
        try {
            readThrough(new TestLoginInfo());
            fail("a refused proxy login connected");
        } catch (CodedException2 e) {
            assertTrue(e.toString(), e.toString().indexOf("Failed to open HTTPS proxy tunnel. Proxy Authentication Required") >= 0);
        }
    }

    @Test
    public void sshGateThenSocks() throws Exception {
        // target <- SSH gate <- SOCKS5 proxy: the gate is reached through the proxy
        File gateRoot = new File(root.getParentFile(), "sftp-gate");
        SftpServer gate = SftpServer.start(gateRoot);
        try {
            // The proxy leads to the gate's port, not the target's.
            proxy = new FakeProxy(gate.getPort(), null, null);
            ConfigNode.save(proxyNode("socks5", ConfigNode.SOCKS5, proxy.getPort()));
            ConfigNode g = proxyNode("gate", ConfigNode.SSH_GATE, gate.getPort());
            g.set(ConfigNode.HOST, "gate.proxied");
            g.set(ConfigNode.USER, SftpServer.USER);
            g.set(ConfigNode.PASSWORD, SftpServer.PASSWORD);
            g.set(ConfigNode.PROXY, "socks5");
            ConfigNode.save(g);
            node.set(ConfigNode.PROXY, "gate");
            // The target is opened from the gate over direct-tcpip, so its address only has to
            // work there.
            node.set(ConfigNode.HOST, "127.0.0.1");
            // the gate's host key, then the target's
            TestLoginInfo li = new TestLoginInfo().answer("Yes").answer("Yes");
            readThrough(li);
            // Exactly two questions, so nothing else was asked on the way.
            assertEquals(2, li.questions.size());
            assertEquals("SOCKS5 gate.proxied:" + gate.getPort(), proxy.requests.elementAt(0));
        } finally {
            gate.stop();
        }
    }

    @Test
    public void invalidChainIsRefused() throws Exception {
        // An SFTP profile is not a proxy kind, so building the chain fails at link 0 before any
        // connection is made.
        ConfigNode.save(proxyNode("files", ConfigNode.SFTP, 22));
        node.set(ConfigNode.PROXY, "files");
        try {
            AppContext.app.createAdapter(node);
            fail("a file server was used as a proxy");
        } catch (CodedException2 e) {
            assertTrue(e.getMessage().indexOf("Invalid server at 0") >= 0);
        }
    }

    /** Paints the page on the event thread as a repaint does; a throw fails the test. */
    private static void paint(final Component page) throws Exception {
        WidgetFixture.onUi(new Runnable() {
            public void run() {
                page.layoutToScreen(240, 320);
                page.paintComponent(Image.create(240, 320).getCanvas());
            }
        });
    }

    /** Presses the screen's button on the event thread, as the device does; a throw fails the test. */
    private static void press(final Component screen, final Button button) throws Exception {
        WidgetFixture.onUi(new Runnable() {
            public void run() {
                screen.dispatchCommand(button);
            }
        });
    }

    /** Types the values into the form's first rows (Title, Host, Port) and presses Save. */
    private static void fillAndSave(SettingsDialog settings, Component edit, String[] rows, BrowseDriver driver) throws Exception {
        ServerSettingsPanel form = BrowseDriver.findForm(edit);
        // The second component of row r is its text field.
        for (int r = 0; r < rows.length; r++) {
            ((TextFieldItem) ((PaintListener) form.getComponent(r)).getComponent(1)).setText(rows[r]);
        }
        paint(edit);
        driver.press(edit, SettingsDialog.getSaveButton(settings));
    }

    /** The Proxies/Gates and SSL Certificates pages, built as SettingsListener builds them. */
    @Test
    public void proxiesAndCertificatesPages() throws Exception {
        SyncApplication app = TestApp.start();
        SettingsDialog settings = new SettingsDialog(app, (AuthDialog) TestApp.active());
        // Stored certificates are removed first, so exactly the two made here are listed.
        String[] stored = BaseChannel.listCertificateNames();
        for (int i = 0; i < stored.length; i++) {
            BaseChannel.removeCertificate(stored[i]);
        }
        for (int i = 0; i < 2; i++) {
            File der = new File(root, "cert" + i);
            // Needs openssl on the PATH. Each pass makes a self-signed DER certificate with
            // subject CN=cert0 or CN=cert1 and checks the exit code.
            Process p = new ProcessBuilder("openssl", "req", "-x509", "-sha1", "-newkey", "rsa:1024", "-nodes", "-keyout",
                der + ".key", "-outform", "DER", "-out", der.getPath(), "-subj", "/CN=cert" + i).start();
            assertEquals(0, p.waitFor());
            BaseChannel.storeCertificate(CertificateStructure.getInstance(AbstractNode.parse(
                java.nio.file.Files.readAllBytes(der.toPath()))));
        }
        final CertificatesPanel certs = new CertificatesPanel(settings, app);
        certs.show();
        paint(certs);
        assertEquals(2, certs.getContent().getItemCount());
        certs.getContent().setSelectedIndex(0);
        // Select shows the certificate in a message that waits for Ok on the event thread
        final Button view = SettingsDialog.getSelectButton(settings);
        // Posted without waiting, because the message blocks its handler until Ok. The FIRE key
        // below closes it.
        App.getInstance().invokeLater(new Runnable() {
            public void run() {
                certs.dispatchCommand(view);
            }
        });
        String text = ((TextArea) TestApp.waitFor(Dialog.class).getComponent(0)).getText();
        assertTrue(text, text.indexOf("CN=cert0") >= 0);
        WidgetFixture.key(WidgetFixture.FIRE);
        // Remove acts on the selected row 0, so cert1 is the one left.
        new BrowseDriver().answer("Ok").press(certs, SettingsDialog.getRemoveButton(settings));
        assertEquals("cert1", BaseChannel.listCertificateNames()[0]);
        assertEquals(1, certs.getContent().getItemCount());

        // New of each kind in the order of the protocol list, then Edit of each saved proxy
        Byte[] kinds = {ConfigNode.SSH_GATE, ConfigNode.PROXY_HTTP, ConfigNode.HTTPS, ConfigNode.SOCKS4A, ConfigNode.SOCKS5};
        ProxyGatesPanel proxies = new ProxyGatesPanel(settings, app);
        proxies.show();
        for (int i = 0; i < kinds.length; i++) {
            press(proxies, SettingsDialog.getNewButton(settings));
            AbstractPanel protocols = (AbstractPanel) TestApp.active();
            protocols.getContent().setSelectedIndex(i);
            press(protocols, SettingsDialog.getSelectButton(settings));
            fillAndSave(settings, TestApp.active(), new String[] {"proxy" + i, "127.0.0.1", "1080"}, new BrowseDriver());
            assertEquals(kinds[i], ConfigNode.find("proxy" + i).getType());
        }
        paint(proxies);
        assertEquals(kinds.length, proxies.getContent().getItemCount());
        // a SOCKS 5 New left with Back: its values come back on the next New only, not on an Edit
        press(proxies, SettingsDialog.getNewButton(settings));
        AbstractPanel protocols = (AbstractPanel) TestApp.active();
        // Index 4 is SOCKS5 in kinds.
        protocols.getContent().setSelectedIndex(4);
        press(protocols, SettingsDialog.getSelectButton(settings));
        AuthDialog left = (AuthDialog) TestApp.active();
        ((TextFieldItem) ((PaintListener) BrowseDriver.findForm(left).getComponent(0)).getComponent(1)).setText("left");
        press(left, SettingsDialog.getBackButton(settings));
        // Edit with the title unchanged asks nothing; the last one is renamed
        String name = null;
        for (int i = 0; i < kinds.length; i++) {
            proxies.getContent().setSelectedIndex(i);
            name = ((ConfigNode) proxies.getContent().getSelectedItem()).getName();
            press(proxies, SettingsDialog.getEditButton(settings));
            Component edit = TestApp.active();
            // each kind's form has its help page
            press(edit, SettingsDialog.getHelpButton(settings));
            HelpDialog formHelp = (HelpDialog) TestApp.active();
            assertFalse(BrowseDriver.text(formHelp).startsWith("No help available."));
            TestApp.press(formHelp, "Back");
            ServerSettingsPanel form = BrowseDriver.findForm(edit);
            assertEquals(name, ((TextFieldItem) ((PaintListener) form.getComponent(0)).getComponent(1)).getText());
            // Only the last proxy gets a new title, so only its old name must disappear.
            String saved = i < kinds.length - 1 ? name : "renamed";
            fillAndSave(settings, edit, new String[] {saved, "proxy.edited"}, new BrowseDriver());
            assertEquals("proxy.edited", ConfigNode.find(saved).get(ConfigNode.HOST));
            paint(proxies);
        }
        assertTrue(ConfigNode.find(name) == null);
        // The rename replaced the profile and did not add one, so the count is unchanged.
        assertEquals(kinds.length, proxies.getContent().getItemCount());
        press(proxies, SettingsDialog.getHelpButton(settings));
        assertTrue(BrowseDriver.text((HelpDialog) TestApp.active()).startsWith("Proxies"));
    }

    /**
     * A small SOCKS4a / SOCKS5 / HTTP CONNECT proxy on 127.0.0.1 that connects every request to
     * one local port and records what was asked ("SOCKS5 user host:port").
     */
    static class FakeProxy implements Runnable {
        /**
         * A Vector, since connection threads add to it while the test reads.
         */
        final Vector requests = new Vector();
        private final ServerSocket socket;
        private final int targetPort;
        private final String user;
        private final String password;

        FakeProxy(int targetPort, String user, String password) throws IOException {
            this.targetPort = targetPort;
            this.user = user;
            this.password = password;
            // Port 0 takes a free port; backlog 5; bound to loopback only.
            socket = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(this);
            // Daemon threads let the JVM exit while the proxy is still accepting.
            t.setDaemon(true);
            t.start();
        }

        int getPort() {
            return socket.getLocalPort();
        }

        void close() throws IOException {
            socket.close();
        }

        public void run() {
            try {
                while (true) {
                    // One thread per connection. An IOException there closes only that client's
                    // socket.
                    final Socket c = socket.accept();
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                serve(c);
                            } catch (IOException e) {
                                close(c);
                            }
                        }
                    };
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException e) {
                // closed
            }
        }

        private static void close(Socket s) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }

        private void serve(Socket c) throws IOException {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            // The first byte picks the protocol: 4 or 5 is SOCKS, anything else is the first
            // character of an HTTP request line.
            int version = in.read();
            String request;
            // the request is recorded before the reply lets the client go on
            if (version == 4) {
                // SOCKS4: command byte, big-endian port, four address bytes, then the
                // null-terminated user id, which is skipped.
                in.read();
                int port = in.readUnsignedShort();
                byte[] ip = new byte[4];
                in.readFully(ip);
                readZ(in);
                // An address of 0.0.0.x is the SOCKS4a sign that a null-terminated host name
                // follows.
                String host = ip[0] == 0 && ip[1] == 0 && ip[2] == 0 ? readZ(in) : (ip[0] & 255) + "." + (ip[1] & 255)
                    + "." + (ip[2] & 255) + "." + (ip[3] & 255);
                request = "SOCKS4 " + host + ":" + port;
                requests.addElement(request);
                // Reply version 0 with status 90 (granted); the bound port and address are left
                // zero.
                out.write(new byte[] {0, 90, 0, 0, 0, 0, 0, 0});
            } else if (version == 5) {
                // SOCKS5 greeting: a method count, then the methods, which are not looked at.
                byte[] methods = new byte[in.read()];
                in.readFully(methods);
                String login = "";
                if (user != null) {
                    // Picks method 2, the RFC 1929 login: a version byte, the length-prefixed
                    // user, then the length-prefixed password.
                    out.write(new byte[] {5, 2});
                    in.read();
                    byte[] u = new byte[in.read()];
                    in.readFully(u);
                    byte[] p = new byte[in.read()];
                    in.readFully(p);
                    boolean ok = user.equals(new String(u, "US-ASCII")) && password.equals(new String(p, "US-ASCII"));
                    // Status 0 accepts and 1 refuses. A refused client is closed before any
                    // request is recorded.
                    out.write(new byte[] {1, (byte) (ok ? 0 : 1)});
                    if (!ok) {
                        c.close();
                        return;
                    }
                    login = user + " ";
                } else {
                    // Method 0: no login.
                    out.write(new byte[] {5, 0});
                }
                // The version, command and reserved bytes are ignored.
                in.read();
                in.read();
                in.read();
                String host;
                // Address type 3 is a length-prefixed domain name; anything else is read as IPv4.
                if (in.read() == 3) {
                    byte[] name = new byte[in.read()];
                    in.readFully(name);
                    host = new String(name, "US-ASCII");
                } else {
                    byte[] ip = new byte[4];
                    in.readFully(ip);
                    host = (ip[0] & 255) + "." + (ip[1] & 255) + "." + (ip[2] & 255) + "." + (ip[3] & 255);
                }
                int port = in.readUnsignedShort();
                request = "SOCKS5 " + login + host + ":" + port;
                requests.addElement(request);
                // the bound address as a name (address type 3)
                byte[] bound = "proxy.local".getBytes("US-ASCII");
                out.write(new byte[] {5, 0, 0, 3, (byte) bound.length});
                out.write(bound);
                // Bound port 4 × 256 + 56 = 1080.
                out.write(new byte[] {4, 56});
            } else {
                StringBuffer head = new StringBuffer();
                head.append((char) version);
                // The head runs to the blank line. Its first line up to " HTTP/" is recorded, such
                // as "CONNECT host:port".
                while (!head.toString().endsWith("\r\n\r\n")) {
                    head.append((char) in.read());
                }
                String line = head.toString();
                request = line.substring(0, line.indexOf(" HTTP/"));
                // Basic credentials are the Base64 of "user:password".
                String login = java.util.Base64.getEncoder().encodeToString((user + ":" + password).getBytes("US-ASCII"));
                // Without that exact header the client gets 407 with a Basic challenge and is
                // closed unrecorded.
                if (user != null && line.indexOf("Proxy-Authorization: Basic " + login + "\r\n") < 0) {
                    out.write("HTTP/1.0 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"p\"\r\n\r\n"
                        .getBytes("US-ASCII"));
                    c.close();
                    return;
                }
                requests.addElement(request);
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
            }
            out.flush();
            // Every tunnel goes to the one local target port whatever host was asked, which is how
            // names like sftp.proxied connect.
            Socket t = new Socket("127.0.0.1", targetPort);
            pump(c.getInputStream(), t.getOutputStream(), c, t);
            // Two pumps, one per direction; whichever ends first closes both sockets.
            pump(t.getInputStream(), out, t, c);
        }

        private static String readZ(InputStream in) throws IOException {
            StringBuffer b = new StringBuffer();
            int ch;
            // Stops at the zero byte, and at end of stream (-1) as well.
            while ((ch = in.read()) > 0) {
                b.append((char) ch);
            }
            return b.toString();
        }

        private static void pump(final InputStream in, final OutputStream out, final Socket a, final Socket b) {
            Thread t = new Thread() {
                public void run() {
                    byte[] buf = new byte[8192];
                    try {
                        int n;
                        // A read of 0 or -1 ends the copy.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            out.flush();
                        }
                    } catch (IOException e) {
                        // one side closed
                    }
                    close(a);
                    close(b);
                }
            };
            t.setDaemon(true);
            t.start();
        }
    }
}
