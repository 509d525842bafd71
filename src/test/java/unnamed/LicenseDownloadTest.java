package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The key-code download (issue #17): the fixed host name reaches 127.0.0.1 through the JVM hosts
 * file stubs/hosts (-Djdk.net.hosts.file, set by the build for the test JVM). First against the
 * licence-server stand-in in stubs/, which always refuses; then against a server in the test
 * that hands out a blob whose signature does not verify.
 */
public class LicenseDownloadTest {

    @BeforeClass
    public static void setUpClass() throws Exception {
        assertEquals("the test JVM needs -Djdk.net.hosts.file=stubs/hosts", "127.0.0.1",
                InetAddress.getByName("www.keyserver.example").getHostAddress());
    }

    /** Runs the download of the key code; returns the task's failure. */
    private static CodedException2 download(SyncApplication app, String code) throws Exception {
        AppContext.put("_60", false);
        LicenseDownloader task = new LicenseDownloader(app, code, null);
        TestApp.run(task);
        assertFalse(task.isSuccessful());
        return (CodedException2) task.getError();
    }

    @Test
    public void unknownKeyCodeIsReportedAndNothingStored() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "stubs/licence-server/LicenseServer.java", "1480");
        pb.redirectErrorStream(true);
        Process server = pb.start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line = out.readLine();
            while (line != null && line.indexOf("127.0.0.1:1480") < 0) {
                line = out.readLine();
            }
            assertTrue("stand-in did not start", line != null);
            SyncApplication app = TestApp.start();
            byte[] before = (byte[]) AppContext.get("_42");
            CodedException2 e = download(app, "AB12-CD34");
            assertEquals(Messages.getMessage(76) + " Invalid key code!", e.getMessage());
            assertEquals("GET /abc321dasfpp/ab12-cd34 -> 404", out.readLine());
            assertArrayEquals(before, (byte[]) AppContext.get("_42"));
            assertEquals(null, app.getLicensee());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void downloadedBlobThatDoesNotVerifyIsRefused() throws Exception {
        final Vector hosts = new Vector();
        SyncApplication app = TestApp.start();
        // a well-formed blob with a known key id and a signature that does not verify, chunked
        final byte[] blob = LicenseTest.badlySigned(app, 1);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 1480), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                hosts.addElement(ex.getRequestHeaders().getFirst("Host"));
                if (ex.getRequestURI().getPath().endsWith("/busy")) {
                    ex.sendResponseHeaders(403, -1);
                } else {
                    ex.sendResponseHeaders(200, 0);
                    OutputStream out = ex.getResponseBody();
                    out.write(blob, 0, 20);
                    out.flush();
                    out.write(blob, 20, blob.length - 20);
                }
                ex.close();
            }
        });
        http.start();
        try {
            byte[] before = (byte[]) AppContext.get("_42");
            assertEquals(Messages.getMessage(327), download(app, "good").getMessage());
            CodedException2 busy = download(app, "BUSY");
            assertTrue(busy.getMessage(), busy.getMessage().endsWith("please try again in a few moments."));
            assertEquals("www.keyserver.example:1480", hosts.elementAt(0));
            assertArrayEquals(before, (byte[]) AppContext.get("_42"));
            assertEquals(null, app.getLicensee());
        } finally {
            http.stop(0);
        }
    }
}
