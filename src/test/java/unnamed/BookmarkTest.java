package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Bookmarks saved from the edit screen of the bookmarks list, renamed, and removed;
 * Browse on a typed form, fire on a bookmark.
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
        // false here for a new bookmark; the rename test passes true when editing a saved one.
        return BookmarksScreen.createEditScreen(screen, node, false);
    }

    @Test
    public void savedBookmarkIsInTheAddressBookAfterReloadAndRemoveTakesItOut() throws Exception {
        SyncApplication app = TestApp.start();
        BookmarksScreen screen = new BookmarksScreen(app, (AuthDialog) TestApp.active());
        screen.show();

        AuthDialog edit = editNew(screen, "office");
        new BrowseDriver().press(edit, BookmarksScreen.getSaveButton(screen));

        // Reloaded from storage so the checks read what was saved, not the node still in memory.
        ConfigNode.loadAll();
        ConfigNode saved = ConfigNode.find("office");
        assertNotNull("saved bookmark found after reload", saved);
        assertEquals("sftp.example", saved.get(ConfigNode.HOST));
        assertEquals("22", saved.get(ConfigNode.PORT));
        assertTrue(TestApp.waitFor(BookmarksScreen.class) == screen);
        // fire on the bookmark opens its properties, as in the sync list
        WidgetFixture.key(WidgetFixture.FIRE);
        assertTrue(BrowseDriver.text((MessagePanel) TestApp.waitFor(MessagePanel.class)).indexOf("sftp.example") >= 0);

        // Answers Ok to the removal question so the task goes ahead.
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
        ServerSettingsPanel form = BrowseDriver.findForm(edit);
        ((TextFieldItem) ((PaintListener) form.getComponent(0)).getComponent(1)).setText("lab2");
        new BrowseDriver().press(edit, BookmarksScreen.getSaveButton(screen));

        ConfigNode.loadAll();
        // After reload the old name must be gone, not kept beside the new one.
        assertNull(ConfigNode.find("lab"));
        assertNotNull(ConfigNode.find("lab2"));
        // Removes the bookmark so later tests do not find it.
        new BrowseDriver().answer("Ok").run(new RemoveTask(app, ConfigNode.find("lab2"), screen, screen));
    }

    @Test
    public void savingOverAnotherBookmarkAsksAndCancelKeepsIt() throws Exception {
        SyncApplication app = TestApp.start();
        BookmarksScreen screen = new BookmarksScreen(app, (AuthDialog) TestApp.active());
        screen.show();
        new BrowseDriver().press(editNew(screen, "twin"), BookmarksScreen.getSaveButton(screen));

        AuthDialog second = editNew(screen, "twin");
        // Answers Cancel to the question asked when a second bookmark is saved under the same
        // name.
        BrowseDriver driver = new BrowseDriver().answer("Cancel");
        // The stored bookmark is changed first, so the check after saving shows whether it was
        // overwritten.
        ConfigNode.find("twin").set(ConfigNode.HOST, "kept.example");
        ConfigNode.save(ConfigNode.find("twin"));
        driver.press(second, BookmarksScreen.getSaveButton(screen));

        // Exactly one question was asked before Cancel took effect.
        assertEquals(1, driver.questions.size());
        ConfigNode.loadAll();
        assertEquals("kept.example", ConfigNode.find("twin").get(ConfigNode.HOST));
        new BrowseDriver().answer("Ok").run(new RemoveTask(app, ConfigNode.find("twin"), screen, screen));
    }

    @Test
    public void browsePicksTheBaseDirectoryOnTheServerTypedIntoANewForm() throws Exception {
        // createTempFile reserves a unique name; the file is deleted so a directory can be made
        // under that name.
        File root = File.createTempFile("browseroot", "");
        root.delete();
        new File(root, "docs").mkdirs();
        SftpServer server = SftpServer.start(root);
        SyncApplication app = TestApp.start();
        BookmarksScreen screen = new BookmarksScreen(app, (AuthDialog) TestApp.active());
        screen.show();
        // the SFTP form as the protocol list opens it, filled in by the user
        ConfigNode node = ConnectTask.serverForName(ConfigNode.typeName(ConfigNode.TYPE_SFTP)).copy();
        node.open();
        // An empty name, as the protocol list opens the form; the title is typed below.
        node.set(ConfigNode.NAME, "");
        AuthDialog edit = BookmarksScreen.createEditScreen(screen, node, false);
        ServerSettingsPanel form = BrowseDriver.findForm(edit);
        // Values in the order of the form's first rows: Title, Host, Port, User, Pass.
        String[] typed = { "srv", "127.0.0.1", "" + server.getPort(), SftpServer.USER, SftpServer.PASSWORD };
        for (int i = 0; i < typed.length; i++) {
            ((TextFieldItem) ((PaintListener) form.getComponent(i)).getComponent(1)).setText(typed[i]);
        }

        // The count is taken before Browse is pressed and handed to the answering thread.
        final int before = Dispatcher.getInstance().getCount();
        edit.dispatchCommand(BookmarksScreen.getExtraButton(screen));
        // the host key and network questions are answered while the picker is shown
        Thread answers = new Thread() {
            public void run() {
                try {
                    new BrowseDriver().drive(before);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        answers.start();
        BrowseView view = (BrowseView) TestApp.waitFor(BrowseView.class);
        RadioGroupPanel list = view.getContent();
        // Rows arrive while the list is shown; polls up to five seconds for the docs row.
        long end = System.currentTimeMillis() + 5000;
        int row = -1;
        while (row < 0 && System.currentTimeMillis() < end) {
            for (int i = 0; i < list.getItemCount(); i++) {
                if (((FileNode) list.getItemAt(i)).getEntryName().startsWith("docs")) {
                    row = i;
                }
            }
            Thread.sleep(20);
        }
        list.setSelectedIndex(row);
        // The label of the picked row is what Select must put into Base Directory.
        String picked = list.getItemAt(row).toString();
        java.util.Vector commands = view.getMenuCommands();
        for (int i = 0; i < commands.size(); i++) {
            if (((Button) commands.elementAt(i)).getLabel().equals("Select")) {
                view.dispatchCommand((Button) commands.elementAt(i));
            }
        }
        // Waits for the answering thread before the server is stopped and its files deleted.
        answers.join();
        server.stop();
        BrowseDriver.delete(root);

        // Base Directory is the row after Title, Host, Port, User and Pass
        String baseDir = ((TextFieldItem) ((PaintListener) form.getComponent(5)).getComponent(1)).getText();
        assertEquals(picked, baseDir);
        assertTrue(TestApp.waitFor(AuthDialog.class) == edit);
    }
}
