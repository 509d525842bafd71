package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The licence check: ten trial days from the first start, and a licence is only stored when its
 * signature verifies.
 */
public class LicenseTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    @Test
    public void trialCountsDownThenEnds() throws Exception {
        SyncApplication app = TestApp.start();
        Object installed = AppContext.get("_41");
        try {
            // Installed 3.5 days ago: 10 − 3.5 = 6.5 days are left, reported as 6, so a part day
            // is dropped.
            AppContext.getStore().put("_41", new Long(System.currentTimeMillis() - 3 * DAY - DAY / 2));
            assertEquals(6, app.getDaysRemaining());
            // One second past the ten days already gives -1.
            AppContext.getStore().put("_41", new Long(System.currentTimeMillis() - 10 * DAY - 1000));
            assertEquals(-1, app.getDaysRemaining());
        } finally {
            // Puts the first value back, so later tests in this JVM see the store as it was.
            AppContext.getStore().put("_41", installed);
        }
    }

    @Test
    public void badSignatureIsRefusedAndStoredLicenceKept() throws Exception {
        SyncApplication app = TestApp.start();
        byte[] before = (byte[]) AppContext.get("_42");
        byte[] blob = badlySigned(app);
        try {
            // This must throw. The stored value and licensee checked afterwards show that a
            // refused blob changes nothing.
            app.applyLicense(blob);
            fail("a blob with a bad signature was accepted");
        } catch (CodedException2 e) {
            assertEquals(Messages.getMessage(327), e.getMessage());
        }
        assertArrayEquals(before, (byte[]) AppContext.get("_42"));
        assertEquals(null, app.getLicensee());
        assertFalse(app.verifySignature(blob));
    }

    @Test
    public void licenceFileImportIsRefused() throws Exception {
        SyncApplication app = TestApp.start();
        byte[] before = (byte[]) AppContext.get("_42");
        // The blob is written as c/licence.key under the emulator root, where the import below
        // finds it through the local file system.
        java.nio.file.Files.write(new java.io.File(Emulator.start(), "c/licence.key").toPath(), badlySigned(app));
        WidgetFixture.show(new MainMenu(app));
        BrowseDriver d = new BrowseDriver();
        d.press("About");
        BrowseDriver.select((AbstractPanel) d.press("License Key Import"), "Import Binary");
        BrowseDriver.select((AbstractPanel) d.press("Select"), "File Systems");
        BrowseDriver.select((AbstractPanel) d.press("Select"), ConfigNode.typeName(ConfigNode.TYPE_LOCAL));
        FileBrowserPanel browser = (FileBrowserPanel) d.press("Select");
        d.run(new EnterDirectoryTask(app, browser, BrowseDriver.entry(browser, "c")));
        BrowseDriver.entry(browser, "licence.key");
        BrowseDriver.select(browser, "licence.key");
        d.press(browser, BrowseDriver.button(browser, "importButton"));
        assertEquals(Messages.getMessage(327), d.messages.lastElement());
        assertArrayEquals(before, (byte[]) AppContext.get("_42"));
        assertEquals(null, app.getLicensee());
        // the browser stays; Disconnect leaves the import
        d.press(browser, BrowseDriver.button(browser, "disconnectButton"));
        // Disconnect returns the dispatcher to mode 0.
        assertEquals(0, Dispatcher.getInstance().getMode());
    }

    /** Length 40, the first known key id, a licensee, then a signature blob that does not verify. */
    private static byte[] badlySigned(SyncApplication app) {
        // 59 bytes: a 40-byte first part, then a 4-byte length and the 7-byte "ssh-rsa", then a
        // 4-byte length and 4 zero bytes. The lengths are big-endian ints with only their low byte
        // set.
        byte[] blob = new byte[40 + 4 + 7 + 4 + 4];
        blob[3] = 40;
        long id = app.getKeyIds()[0];
        for (int i = 0; i < 8; i++) {
            // Bytes 16..23 hold the key id big-endian, highest byte first.
            blob[16 + i] = (byte) (id >>> (56 - 8 * i));
        }
        // The 8 bytes of "Somebody" fill bytes 24..31, and the rest of the first 40 stays zero.
        System.arraycopy("Somebody".getBytes(), 0, blob, 24, 8);
        blob[43] = 7;
        System.arraycopy("ssh-rsa".getBytes(), 0, blob, 44, 7);
        blob[54] = 4;
        return blob;
    }
}
