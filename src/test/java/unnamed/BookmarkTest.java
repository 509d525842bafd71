package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue #12: bookmarks saved from the edit screen of the bookmarks list, renamed, and removed.
 */
public class BookmarkTest {

    /** The edit screen of a new SFTP bookmark (the New path), filled the way the user types it. */
    private static AuthDialog editNew(BookmarksScreen screen, String name) {
        ConfigNode node = ConnectTask.serverForName(ConfigNode.typeName(ConfigNode.TYPE_SFTP)).copy();
        node.open();
        node.set(ConfigNode.NAME, name);
        node.set(ConfigNode.HOST, "sftp.example");
        node.set(ConfigNode.PORT, "22");
        node.set(ConfigNode.USER, "phone");
        node.set(ConfigNode.PASSWORD, "secret");
        return BookmarksScreen.createEditScreen(screen, node, false);
    }

    /** The settings form inside an edit screen. */
    static ServerSettingsPanel findForm(Bounds b) {
        if (b instanceof ServerSettingsPanel) {
            return (ServerSettingsPanel) b;
        }
        if (b instanceof PaintListener) {
            PaintListener p = (PaintListener) b;
            for (int i = 0; i < p.getComponentCount(); i++) {
                ServerSettingsPanel f = findForm(p.getComponent(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void savedBookmarkIsInTheAddressBookAfterReloadAndRemoveTakesItOut() throws Exception {
        SyncApplication app = TestApp.start();
        BookmarksScreen screen = new BookmarksScreen(app, (AuthDialog) TestApp.active());
        screen.show();

        AuthDialog edit = editNew(screen, "office");
        new BrowseDriver().press(edit, BookmarksScreen.getSaveButton(screen));

        ConfigNode.loadAll();
        ConfigNode saved = ConfigNode.find("office");
        assertNotNull("saved bookmark found after reload", saved);
        assertEquals("sftp.example", saved.get(ConfigNode.HOST));
        assertEquals("22", saved.get(ConfigNode.PORT));
        assertTrue(TestApp.waitFor(BookmarksScreen.class) == screen);

        BrowseDriver remove = new BrowseDriver().answer("Ok");
        remove.run(new RemoveTask(app, saved, screen, screen));
        ConfigNode.loadAll();
        assertNull("removed bookmark gone", ConfigNode.find("office"));
    }

    @Test
    public void renamingAnEditedBookmarkDropsTheOldName() throws Exception {
        SyncApplication app = TestApp.start();
        BookmarksScreen screen = new BookmarksScreen(app, (AuthDialog) TestApp.active());
        screen.show();
        new BrowseDriver().press(editNew(screen, "lab"), BookmarksScreen.getSaveButton(screen));

        AuthDialog edit = BookmarksScreen.createEditScreen(screen, ConfigNode.find("lab").copy(), true);
        // the user types the new title into the form's first row
        ServerSettingsPanel form = findForm(edit);
        ((TextFieldItem) ((PaintListener) form.getChild(0)).getChild(1)).setText("lab2");
        new BrowseDriver().press(edit, BookmarksScreen.getSaveButton(screen));

        ConfigNode.loadAll();
        assertNull(ConfigNode.find("lab"));
        assertNotNull(ConfigNode.find("lab2"));
        new BrowseDriver().answer("Ok").run(new RemoveTask(app, ConfigNode.find("lab2"), screen, screen));
    }

    @Test
    public void savingOverAnotherBookmarkAsksAndCancelKeepsIt() throws Exception {
        SyncApplication app = TestApp.start();
        BookmarksScreen screen = new BookmarksScreen(app, (AuthDialog) TestApp.active());
        screen.show();
        new BrowseDriver().press(editNew(screen, "twin"), BookmarksScreen.getSaveButton(screen));

        AuthDialog second = editNew(screen, "twin");
        BrowseDriver driver = new BrowseDriver().answer("Cancel");
        ConfigNode.find("twin").set(ConfigNode.HOST, "kept.example");
        ConfigNode.save(ConfigNode.find("twin"));
        driver.press(second, BookmarksScreen.getSaveButton(screen));

        assertEquals(1, driver.questions.size());
        ConfigNode.loadAll();
        assertEquals("kept.example", ConfigNode.find("twin").get(ConfigNode.HOST));
        new BrowseDriver().answer("Ok").run(new RemoveTask(app, ConfigNode.find("twin"), screen, screen));
    }
}
