package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * SSH keys page: a key file is imported through the file browser's import task (mode 2) and
 * listed on the page, and Remove deletes it.
 */
public class SshKeysTest {

    private static FileNode child(FileNode[] list, String name) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].getEntryName().equals(name)) {
                return list[i];
            }
        }
        return null;
    }

    @Test
    public void importedKeyIsListedAndRemoved() throws Exception {
        File root = Emulator.start();
        SyncApplication app = TestApp.start();
        MainMenu menu = TestApp.waitForMenu();
        InputStream in = SshKeysTest.class.getResourceAsStream("/keys/rsa.pem");
        FileOutputStream out = new FileOutputStream(new File(root, "c/id_rsa"));
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();

        AbstractFileSystem fs = app.buildHandle(new ConfigNode(ConfigNode.LOCAL));
        TestLoginInfo li = new TestLoginInfo();
        FileNode top = fs.connect(li);
        FileNode c = child(fs.list(top, true, li), "c/");
        FileNode keyFile = child(fs.list(c, true, li), "id_rsa");

        Dispatcher.getInstance().setMode(2);
        TestApp.run(new LicenseImportTask(app, null, keyFile), "mykey");
        assertEquals(0, Dispatcher.getInstance().getMode());

        SettingsDialog settings = new SettingsDialog(app, menu);
        SshKeysPage page = new SshKeysPage(settings, app);
        assertEquals(1, page.getItems().getItemCount());
        assertEquals("mykey", page.getItems().getItemAt(0).toString());

        page.getItems().setSelectedIndex(0);
        TestApp.run(new ActionTask(app, 1, page));
        assertEquals(0, app.getKeyStore().listKeys().length);
        assertEquals(0, page.getItems().getItemCount());
    }
}
