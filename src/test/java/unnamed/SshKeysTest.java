package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * SSH keys page: a key file is imported through the file browser's import task (mode 2), which
 * closes that browser, and listed on the page, and Remove deletes it.
 */
public class SshKeysTest {

    @Test
    public void importedKeyIsListedAndRemoved() throws Exception {
        File root = Emulator.start();
        SyncApplication app = TestApp.start();
        MainMenu menu = TestApp.waitForMenu();
        InputStream in = SshKeysTest.class.getResourceAsStream("/keys/rsa.pem");
        // The key goes into the emulator's c folder, where the local browser is led to it.
        FileOutputStream out = new FileOutputStream(new File(root, "c/id_rsa"));
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();

        Dispatcher.getInstance().setMode(2);
        FileBrowserPanel browser = BrowseDriver.openLocal(app);
        new BrowseDriver().run(new EnterDirectoryTask(app, browser, BrowseDriver.entry(browser, "c")));
        // "mykey" is the answer given during the import, and it is the name the page lists.
        TestApp.run(new LicenseImportTask(app, browser, BrowseDriver.entry(browser, "id_rsa")), "mykey");
        // After the import the mode is back to 0 and the import's browser is closed.
        assertEquals(0, Dispatcher.getInstance().getMode());
        assertEquals("the import's browser is gone", 0, Application.getConnections().length);

        SettingsDialog settings = new SettingsDialog(app, menu);
        SshKeysPage page = new SshKeysPage(settings, app);
        assertEquals(1, page.getContent().getItemCount());
        assertEquals("mykey", page.getContent().getItemAt(0).toString());

        page.getContent().setSelectedIndex(0);
        // Action 1 on the selected entry removes it from the store and from the list.
        TestApp.run(new ActionTask(app, 1, page));
        assertEquals(0, app.getKeyStore().listKeys().length);
        assertEquals(0, page.getContent().getItemCount());
    }

    @Test
    public void knownHostsAreListedAndRemoved() throws Exception {
        SyncApplication app = TestApp.start();
        HostKeyRepository keys = (HostKeyRepository) app.getKeyStore();
        // The host is written as "[host]:port", the known-hosts form for a non-default port,
        // followed by the .pub line.
        keys.setKnownHosts("[127.0.0.1]:2222 " + new String(SshSessionTest.resource("/keys/rsa.pub"), "US-ASCII"));
        WidgetFixture.show(new SettingsDialog(app, TestApp.waitForMenu()));
        BrowseDriver d = new BrowseDriver();
        BrowseDriver.select((AbstractPanel) App.getInstance().getCurrentScreen(), "SSH Known Hosts");
        AbstractPanel page = (AbstractPanel) d.press("Select");
        assertEquals(1, page.getContent().getItemCount());
        BrowseDriver.select(page, "[127.0.0.1]:2222");
        // Remove asks for confirmation, which is answered Ok.
        d.answer("Ok").press("Remove");
        assertEquals(0, keys.listHostNames().length);
        assertEquals(0, page.getContent().getItemCount());
        // Two Backs leave the page and then the settings dialog.
        d.press("Back");
        d.press("Back");
    }
}
