package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The key-code download: the fixed host name reaches 127.0.0.1 through the JVM hosts
 * file stubs/hosts (-Djdk.net.hosts.file, set by the build for the test JVM), against the
 * licence-server stand-in in stubs/, which always refuses.
 */
public class LicenseDownloadTest {

    /**
     * Checked once up front, so a test JVM without the hosts file fails here with a clear message
     * rather than as a network error inside the download.
     */
    @BeforeClass
    public static void setUpClass() throws Exception {
        assertEquals("the test JVM needs -Djdk.net.hosts.file=stubs/hosts", "127.0.0.1",
                InetAddress.getByName("www.keyserver.example").getHostAddress());
    }

    @Test
    public void unknownKeyCodeIsReportedAndNothingStored() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "stubs/licence-server/LicenseServer.java", "1480");
        // Merging the streams leaves one pipe to read, so the server's errors also reach the wait
        // loop below.
        pb.redirectErrorStream(true);
        Process server = pb.start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line = out.readLine();
            // Blocks until the server prints its listening address, so the download never races
            // the server start. A null line means the server exited first.
            while (line != null && line.indexOf("127.0.0.1:1480") < 0) {
                line = out.readLine();
            }
            assertTrue("stand-in did not start", line != null);
            SyncApplication app = TestApp.start();
            byte[] before = (byte[]) AppContext.get("_42");
            AppContext.put("_60", false);
            LicenseDownloader task = new LicenseDownloader(app, "AB12-CD34", null);
            TestApp.run(task);
            assertFalse(task.isSuccessful());
            assertEquals(Messages.getMessage(76) + " Invalid key code!", task.getError().getMessage());
            // The server's next output line logs the request, and the key code arrives lower-cased
            // in the path.
            assertEquals("GET /abc321dasfpp/ab12-cd34 -> 404", out.readLine());
            assertArrayEquals(before, (byte[]) AppContext.get("_42"));
            assertEquals(null, app.getLicensee());
        } finally {
            // Waiting for the process to end frees port 1480 before the next run binds it again.
            server.destroy();
            server.waitFor();
        }
    }
}
