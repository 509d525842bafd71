package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HTTPS through the tunnel flag: HttpConnectionHandler over BaseChannel.startTls,
 * the TLS 1.0 client, the X.509 decoder and the certificate checks, against `openssl s_server`
 * on 127.0.0.1 with SHA-256- and SHA-1-signed certificates.
 */
public class TlsTest {
    private static File dir;
    private Process server;
    private int port;

    @BeforeClass
    public static void setUpClass() throws Exception {
        CoreFixture.start();
        KeyLoader.install(KeyLoader.loadKey());
        CoreFixture.freshSettings();
        // A new folder for each run, named by nanoTime.
        dir = new File(System.getProperty("java.io.tmpdir"), "tls-test-" + System.nanoTime());
        dir.mkdirs();
        certificate("localhost", "localhost", "-sha256");
        // A CN that differs from the host asked for.
        certificate("other", "other.example", "-sha1");
        certificate("second", "localhost", "-sha1");
        // Signed with an algorithm the client is expected to refuse.
        certificate("sha3", "localhost", "-sha3-256");
        certificate("jdk", "localhost", "-sha1");
    }

    private static void certificate(String file, String cn, String digest) throws Exception {
        // -nodes leaves the key unencrypted, so s_server needs no passphrase.
        exec(new String[] {"openssl", "req", "-x509", digest, "-newkey", "rsa:1024", "-nodes", "-days", "3650",
            "-keyout", file + ".key", "-out", file + ".pem", "-subj", "/CN=" + cn});
    }

    private static void exec(String[] cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        pb.redirectOutput(new File(dir, "openssl.log"));
        // openssl must exit with 0. Its output goes to openssl.log in the folder.
        assertEquals(0, pb.start().waitFor());
    }

    private void serve(String file, String cipher) throws Exception {
        // Port 0 lets the system pick a free port, which is closed again for s_server to bind.
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        // -tls1 allows only TLS 1.0. @SECLEVEL=0 lets OpenSSL use the 1024-bit keys, SHA-1
        // signatures and these old suites. -www answers a GET with a status page that names the
        // negotiated cipher.
        ProcessBuilder pb = new ProcessBuilder("openssl", "s_server", "-accept", "127.0.0.1:" + port, "-tls1",
            "-cipher", cipher + ":@SECLEVEL=0", "-cert", file + ".pem", "-key", file + ".key", "-www");
        pb.directory(dir).redirectErrorStream(true);
        server = pb.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        StringBuffer seen = new StringBuffer();
        // Reads until s_server prints ACCEPT. If s_server exits first, line is null and the
        // assertion shows what was printed.
        while ((line = out.readLine()) != null && !line.startsWith("ACCEPT")) {
            seen.append(line).append('\n');
        }
        assertEquals(seen.toString(), "ACCEPT", line);
    }

    @AfterClass
    public static void tearDownClass() {
        File[] f = dir.listFiles();
        for (int i = 0; i < f.length; i++) {
            f[i].delete();
        }
        dir.delete();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Also called inside the tests to stop one server before the next is started.
            server.destroy();
        }
    }

    private String get(String host, LoginInfo li) throws Exception {
        ConfigNode node = new ConfigNode(ConfigNode.TYPE_DIRECT);
        node.set(ConfigNode.HOST, host);
        node.set(ConfigNode.PORT, Integer.toString(port));
        node.set(ConfigNode.TUNNEL, "1");
        HttpConnectionHandler http = new HttpConnectionHandler(host, port, AppContext.app.createAdapter(node));
        HttpRequest request = new HttpRequest("GET", http);
        request.setPath("/");
        try {
            HttpResponse response = http.execute(request, li);
            assertEquals(200, response.getStatusCode());
            // ISO-8859-1 maps each byte to one char.
            return new String(ByteCodec.readFully(response.getBody()), "ISO-8859-1");
        } finally {
            // Released even when the status check fails.
            http.releaseConnection();
        }
    }

    @Test
    public void getOverEachSuite() throws Exception {
        AppContext.put("_60", false);
        String[] suites = {"DHE-RSA-AES128-SHA", "DHE-RSA-AES256-SHA", "AES128-SHA",
            "AES256-SHA"};
        // One answer for the whole loop: only the first connection may ask. A second question
        // throws.
        TestLoginInfo li = new TestLoginInfo().answer("Ok");
        for (int i = 0; i < suites.length; i++) {
            serve("localhost", suites[i]);
            String body = get("localhost", li);
            // The -www page's "Cipher    : " line must name the one suite the server allowed.
            assertTrue(body, body.indexOf("Cipher    : " + suites[i] + "\n") >= 0);
            tearDown();
        }
        // the new certificate was shown once, stored when accepted, then known
        assertEquals(1, li.questions.size());
        assertTrue(((String) li.questions.elementAt(0)).startsWith(Messages.getMessage(171)));
        // The question names the signature algorithm on a line of its own.
        assertTrue(((String) li.questions.elementAt(0)).indexOf("\nsha256WithRSAEncryption\n") >= 0);
    }

    /**
     * The 3DES suites, which the system's openssl does not offer, against the JDK's TLS 1.0
     * server with the weak algorithms allowed for this JVM.
     */
    @Test
    public void tripleDesSuitesAgainstTheJdkServer() throws Exception {
        AppContext.put("_60", false);
        exec(new String[] {"openssl", "pkcs12", "-export", "-in", "jdk.pem", "-inkey", "jdk.key",
            "-out", "jdk.p12", "-passout", "pass:secret"});
        // A security property holds for the whole JVM. Clearing it allows TLS 1.0 and 3DES for
        // every later test in this run.
        java.security.Security.setProperty("jdk.tls.disabledAlgorithms", "");
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        ks.load(new java.io.FileInputStream(new File(dir, "jdk.p12")), "secret".toCharArray());
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "secret".toCharArray());
        javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLSv1");
        ctx.init(kmf.getKeyManagers(), null, null);
        String[] suites = {"SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA", "SSL_RSA_WITH_3DES_EDE_CBC_SHA"};
        TestLoginInfo li = new TestLoginInfo().answer("Ok");
        for (int i = 0; i < suites.length; i++) {
            // Bound to the loopback address on a free port, with a backlog of 1.
            final javax.net.ssl.SSLServerSocket ss = (javax.net.ssl.SSLServerSocket) ctx.getServerSocketFactory()
                .createServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
            ss.setEnabledProtocols(new String[] {"TLSv1"});
            ss.setEnabledCipherSuites(new String[] {suites[i]});
            port = ss.getLocalPort();
            Thread t = new Thread() {
                public void run() {
                    try {
                        javax.net.ssl.SSLSocket c = (javax.net.ssl.SSLSocket) ss.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
                        String line;
                        // The request headers are read up to the blank line before the reply is
                        // written.
                        while ((line = in.readLine()) != null && line.length() > 0) {
                        }
                        java.io.OutputStream out = c.getOutputStream();
                        // The body is the negotiated suite, so get() can be compared with the
                        // expected name.
                        out.write(("HTTP/1.0 200 OK\r\n\r\n" + c.getSession().getCipherSuite()).getBytes("ISO-8859-1"));
                        out.flush();
                        c.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            t.start();
            try {
                assertEquals(suites[i], get("localhost", li));
            } finally {
                ss.close();
            }
        }
        // The jdk certificate is asked about once, then known for the second suite.
        assertEquals(1, li.questions.size());
    }

    @Test
    public void nameMismatchIsAskedAboutOncePerRun() throws Exception {
        AppContext.put("_60", false);
        serve("other", "AES128-SHA");
        // One answer for the name mismatch and one for the new certificate.
        TestLoginInfo li = new TestLoginInfo().answer("Ok").answer("Ok");
        get("localhost", li);
        assertEquals(2, li.questions.size());
        assertTrue(((String) li.questions.elementAt(0)).startsWith("Certificate domain and target don't match."));
        get("localhost", li);
        // The second connection asks nothing: both answers hold for the rest of the run.
        assertEquals(2, li.questions.size());
    }

    @Test
    public void refusedCertificatesEndTheConnection() throws Exception {
        AppContext.put("_60", false);
        serve("sha3", "AES128-SHA");
        // No answers: the sha3 certificate must be refused without asking.
        TestLoginInfo li = new TestLoginInfo();
        try {
            get("localhost", li);
            fail("a certificate signed with an unknown algorithm was accepted");
        } catch (CodedException2 e) {
            assertTrue(e.toString(), e.toString().indexOf(Messages.getMessage(276)) >= 0);
        }
        tearDown();
        serve("second", "AES128-SHA");
        // One Cancel for each attempt, since a cancelled certificate is asked about again.
        li.answer("Cancel").answer("Cancel");
        for (int i = 0; i < 2; i++) {
            try {
                get("localhost", li);
                fail("a certificate the user cancelled was accepted");
            } catch (CodedException2 e) {
                assertTrue(e.toString(), e.toString().indexOf(Messages.getMessage(275)) >= 0);
            }
        }
        // not stored: asked again
        assertEquals(2, li.questions.size());
    }
}
