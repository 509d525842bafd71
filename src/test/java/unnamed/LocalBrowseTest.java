package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * The local file system opened from the protocol list, and
 * the browser's folder, rename and delete tasks on the device's files.
 */
public class LocalBrowseTest {

    @After
    public void closeBrowsers() {
        // Closing every browser after each test keeps open listings and connections from carrying
        // into the next test.
        BrowseDriver.closeAll();
    }

    @Test
    public void openingLocalFileSystemListsTheRoots() throws Exception {
        SyncApplication app = TestApp.start();
        FileBrowserPanel browser = BrowseDriver.openLocal(app);

        assertNotNull("root c listed", BrowseDriver.entry(browser, "c"));
        assertNotNull("root e listed", BrowseDriver.entry(browser, "e"));
        assertTrue(Application.getConnectionCount() >= 1);
    }

    @Test
    public void newFolderRenameAndDeleteChangeTheFilesOnDisk() throws Exception {
        SyncApplication app = TestApp.start();
        File root = new File(Emulator.start(), "c");
        // Leftovers from an earlier run are cleared, so the new folder and the rename start with
        // neither name on disk.
        BrowseDriver.delete(new File(root, "docs"));
        BrowseDriver.delete(new File(root, "papers"));
        FileBrowserPanel browser = BrowseDriver.openLocal(app);
        new BrowseDriver().run(new EnterDirectoryTask(app, browser, BrowseDriver.entry(browser, "c")));

        new BrowseDriver().answer("docs").run(new NewDirectoryTask(app, browser));
        assertTrue(new File(root, "docs").isDirectory());
        FileNode docs = BrowseDriver.entry(browser, "docs");
        assertNotNull("new folder listed", docs);

        // A file two levels down shows that the rename moves the folder together with its
        // contents.
        BrowseDriver.write(new File(root, "docs/inner/a.txt"), "a");
        new BrowseDriver().answer("papers").run(new FileRenameAction(app, browser, docs));
        assertFalse(new File(root, "docs").exists());
        assertEquals("a", BrowseDriver.read(new File(root, "papers/inner/a.txt")));

        // "." re-reads the current folder, so the renamed entry can be found under its new name.
        new BrowseDriver().run(new EnterDirectoryTask(app, browser, browser.getCurrentDirectory(), "."));
        FileNode papers = BrowseDriver.entry(browser, "papers");
        BrowseDriver cancel = new BrowseDriver().answer("Cancel");
        cancel.run(new DeleteTask(app, browser, new FileNode[] { papers }));
        assertTrue("cancelled delete keeps the folder", new File(root, "papers").exists());

        // The folder still holds inner/a.txt, so this delete has to remove the contents too.
        new BrowseDriver().answer("Ok").run(new DeleteTask(app, browser, new FileNode[] { papers }));
        assertFalse(new File(root, "papers").exists());
        assertTrue("deleted folder no longer listed", BrowseDriver.gone(browser, "papers"));
    }

    @Test
    public void dirUpReturnsToTheParentListing() throws Exception {
        SyncApplication app = TestApp.start();
        File root = new File(Emulator.start(), "c");
        new File(root, "up/down").mkdirs();
        // Seven files plus the folder "down" give the listing enough rows that selecting the last
        // one scrolls it.
        for (int i = 0; i < 7; i++) {
            BrowseDriver.write(new File(root, "up/f" + i), "f");
        }
        final FileBrowserPanel browser = BrowseDriver.openLocal(app);
        new BrowseDriver().run(new EnterDirectoryTask(app, browser, BrowseDriver.entry(browser, "c")));
        new BrowseDriver().run(new EnterDirectoryTask(app, browser, BrowseDriver.entry(browser, "up")));
        assertNotNull(BrowseDriver.entry(browser, "down"));
        // the list takes the focus with the caption in view
        WidgetFixture.onUi(new Runnable() {
            public void run() {
                browser.setFocused(null);
                browser.layoutToScreen(240, 320);
            }
        });
        assertEquals(0, browser.getContent().getPaintListener().getScrollY());
        // the cursor on the last row scrolls the list and its screen
        WidgetFixture.onUi(new Runnable() {
            public void run() {
                browser.getContent().setSelectedIndex(browser.getContent().getItemCount() - 1);
            }
        });
        assertTrue(browser.getContent().getPaintListener().getScrollY() > 0);
        // Down on the last row wraps to the first, under the caption
        WidgetFixture.onUi(new Runnable() {
            public void run() {
                browser.getContent().onKeyDown(WidgetFixture.DOWN);
            }
        });
        assertEquals(0, browser.getContent().getSelectedIndex());
        assertEquals(0, browser.getContent().getPaintListener().getScrollY());

        // ".." goes to the parent, and the child's scroll position must not carry over.
        new BrowseDriver().run(new EnterDirectoryTask(app, browser, browser.getCurrentDirectory(), ".."));
        assertNotNull(BrowseDriver.entry(browser, "up"));
        // the parent's listing is drawn from its first row, under the caption
        assertEquals(0, browser.getContent().getScrollOffset());
        assertEquals(0, browser.getContent().getPaintListener().getScrollY());
    }
}
