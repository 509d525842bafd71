package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Copy and move of files and folder trees between the device and an SFTP server
 * through the browsers' copy task, the overwrite question and the licence gate.
 */
public class CopyTest {

    private static SftpServer server;
    private static File remoteRoot;

    @BeforeClass
    public static void startServer() throws Exception {
        // createTempFile and delete give a unique path that does not exist yet, for the server to
        // use as its root.
        remoteRoot = File.createTempFile("sftproot", "");
        remoteRoot.delete();
        server = SftpServer.start(remoteRoot);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        // The server is stopped before its tree is removed.
        BrowseDriver.delete(remoteRoot);
    }

    @After
    public void closeBrowsers() {
        // Every test starts with no connections and an empty clipboard.
        BrowseDriver.closeAll();
    }

    /** The server as the SFTP form of the protocol list fills it in. */
    static ConfigNode sftpNode(int port) {
        // The node the SFTP form starts from, with the test server's address and login filled in.
        ConfigNode node = ConnectTask.serverForName(ConfigNode.typeName(ConfigNode.TYPE_SFTP));
        node.set(ConfigNode.HOST, "127.0.0.1");
        node.set(ConfigNode.PORT, String.valueOf(port));
        node.set(ConfigNode.USER, SftpServer.USER);
        node.set(ConfigNode.PASSWORD, SftpServer.PASSWORD);
        return node;
    }

    /** A local browser in the folder c/name (made afresh) and an SFTP browser in the server's root. */
    private FileBrowserPanel[] open(SyncApplication app, String name) throws Exception {
        File dir = new File(new File(Emulator.start(), "c"), name);
        // Made afresh so that files from an earlier run do not show up in the listing.
        BrowseDriver.delete(dir);
        dir.mkdirs();
        FileBrowserPanel local = BrowseDriver.openLocal(app);
        // Each task enters one level: first c, then the test's folder.
        new BrowseDriver().run(new EnterDirectoryTask(app, local, BrowseDriver.entry(local, "c")));
        new BrowseDriver().run(new EnterDirectoryTask(app, local, BrowseDriver.entry(local, name)));
        new BrowseDriver().run(new ConnectTask(app, sftpNode(server.getPort()), (AuthDialog) TestApp.active()));
        FileBrowserPanel remote = null;
        Connection[] c = Application.getConnections();
        for (int i = 0; i < c.length; i++) {
            // The remote browser is the connection with an SFTP session; if there are several, the
            // last one wins.
            if (c[i].getSession() instanceof SftpFileSystem) {
                remote = (FileBrowserPanel) c[i];
            }
        }
        assertNotNull("SFTP browser open", remote);
        return new FileBrowserPanel[] { local, remote };
    }

    private static void relist(SyncApplication app, FileBrowserPanel b) throws Exception {
        // Entering "." lists the current folder again, picking up files written after it was
        // listed.
        new BrowseDriver().run(new EnterDirectoryTask(app, b, b.getCurrentDirectory(), "."));
    }

    @Test
    public void uploadAndDownloadOfAFolderTreeGiveEqualFiles() throws Exception {
        SyncApplication app = TestApp.start();
        File local = new File(Emulator.start(), "c/up");
        // The server root is shared by all tests in this class, so the target is removed first.
        BrowseDriver.delete(new File(remoteRoot, "tree"));
        FileBrowserPanel[] b = open(app, "up");
        BrowseDriver.write(new File(local, "tree/a.txt"), "alpha");
        BrowseDriver.write(new File(local, "tree/sub/b.txt"), "beta");
        relist(app, b[0]);

        // One scripted answer for the copy's one question. The closing result message is confirmed
        // without using the script.
        new BrowseDriver().answer("Ok").run(new FileCopyTask(app,
            new FileNode[] { BrowseDriver.entry(b[0], "tree") }, b[1].getCurrentDirectory(), false));
        assertEquals("alpha", BrowseDriver.read(new File(remoteRoot, "tree/a.txt")));
        assertEquals("beta", BrowseDriver.read(new File(remoteRoot, "tree/sub/b.txt")));

        new File(local, "down").mkdirs();
        relist(app, b[0]);
        new BrowseDriver().run(new EnterDirectoryTask(app, b[0], BrowseDriver.entry(b[0], "down")));
        relist(app, b[1]);
        new BrowseDriver().answer("Ok").run(new FileCopyTask(app,
            new FileNode[] { BrowseDriver.entry(b[1], "tree") }, b[0].getCurrentDirectory(), false));
        assertEquals("alpha", BrowseDriver.read(new File(local, "down/tree/a.txt")));
        assertEquals("beta", BrowseDriver.read(new File(local, "down/tree/sub/b.txt")));
        assertTrue("copy keeps the source", new File(remoteRoot, "tree/a.txt").exists());
        // Folders are included. Without the owner write bit, the next run's delete could not
        // remove a folder's entries.
        String[] written = { "down/tree", "down/tree/a.txt", "down/tree/sub", "down/tree/sub/b.txt" };
        for (int i = 0; i < written.length; i++) {
            assertTrue(written[i] + " keeps its owner write bit", Files.getPosixFilePermissions(
                new File(local, written[i]).toPath()).contains(PosixFilePermission.OWNER_WRITE));
        }
    }

    @Test
    public void moveRemovesTheSource() throws Exception {
        SyncApplication app = TestApp.start();
        File local = new File(Emulator.start(), "c/mv");
        // Removed first, so finding the file afterwards proves that this move wrote it.
        new File(remoteRoot, "m.txt").delete();
        FileBrowserPanel[] b = open(app, "mv");
        BrowseDriver.write(new File(local, "m.txt"), "moved");
        relist(app, b[0]);

        // A move asks two questions, one more than a copy.
        new BrowseDriver().answer("Ok").answer("Ok").run(new FileCopyTask(app,
            new FileNode[] { BrowseDriver.entry(b[0], "m.txt") }, b[1].getCurrentDirectory(), true));
        assertEquals("moved", BrowseDriver.read(new File(remoteRoot, "m.txt")));
        assertFalse("source removed", new File(local, "m.txt").exists());
    }

    @Test
    public void anExistingTargetAsksBeforeOverwriting() throws Exception {
        SyncApplication app = TestApp.start();
        File local = new File(Emulator.start(), "c/ow");
        FileBrowserPanel[] b = open(app, "ow");
        BrowseDriver.write(new File(local, "x.txt"), "new");
        BrowseDriver.write(new File(remoteRoot, "x.txt"), "old");
        relist(app, b[0]);
        FileNode[] x = new FileNode[] { BrowseDriver.entry(b[0], "x.txt") };

        // The first question is answered Ok and the second, about the existing target, No.
        BrowseDriver refuse = new BrowseDriver().answer("Ok").answer("No");
        refuse.run(new FileCopyTask(app, x, b[1].getCurrentDirectory(), false));
        // Both questions are recorded, and the second one names the existing file.
        assertEquals(2, refuse.questions.size());
        assertTrue(((String) refuse.questions.elementAt(1)).indexOf("x.txt exists") >= 0);
        assertEquals("old", BrowseDriver.read(new File(remoteRoot, "x.txt")));

        new BrowseDriver().answer("Ok").answer("Yes").run(new FileCopyTask(app, x, b[1].getCurrentDirectory(), false));
        assertEquals("new", BrowseDriver.read(new File(remoteRoot, "x.txt")));
    }

    @Test
    public void afterTheTrialCopyRefusesWith327AndWritesNothing() throws Exception {
        SyncApplication app = TestApp.start();
        File local = new File(Emulator.start(), "c/lic");
        new File(remoteRoot, "l.txt").delete();
        FileBrowserPanel[] b = open(app, "lic");
        BrowseDriver.write(new File(local, "l.txt"), "licensed");
        relist(app, b[0]);
        FileNode[] l = new FileNode[] { BrowseDriver.entry(b[0], "l.txt") };
        // The restart replaces the application, so the task below is built with AppContext.app and
        // not with app.
        Object installed = BrowseDriver.endTrial();
        try {
            BrowseDriver driver = new BrowseDriver();
            FileCopyTask task = new FileCopyTask(AppContext.app, l, b[1].getCurrentDirectory(), false);
            driver.run(task);
            assertFalse(task.isSuccessful());
            assertEquals(new CodedException2(327).getMessage(), task.getError().getMessage());
            // The refusal comes before any question is asked.
            assertEquals("no question before the refusal", 0, driver.questions.size());
            assertFalse(new File(remoteRoot, "l.txt").exists());
        } finally {
            // Restored in finally so the following tests run within the trial.
            BrowseDriver.startTrialAt(installed);
        }
    }

    @Test
    public void aFirstSftpConnectionListsTheServerBesideALocalBrowser() throws Exception {
        SyncApplication app = TestApp.start();
        BrowseDriver.write(new File(remoteRoot, "only-remote.txt"), "r");
        new BrowseDriver().run(new ConnectTask(app, sftpNode(server.getPort()), (AuthDialog) TestApp.active()));

        Connection[] c = Application.getConnections();
        assertEquals("the SFTP browser and, by setting _31, a local one", 2, c.length);
        // The order of the connections is not fixed, so the server's browser is told apart by its
        // session type.
        FileBrowserPanel remote = (FileBrowserPanel) (c[0].getSession() instanceof SftpFileSystem ? c[0] : c[1]);
        FileBrowserPanel local = (FileBrowserPanel) (remote == c[0] ? c[1] : c[0]);
        assertNotNull(BrowseDriver.entry(remote, "only-remote.txt"));
        assertNotNull(BrowseDriver.entry(local, "c"));
        // Folders are listed with a trailing "/".
        assertFalse("the server's browser shows no device roots",
            java.util.Arrays.asList(BrowseDriver.listed(remote)).contains("c/"));
    }

    @Test
    public void theSftpFormOfTheProtocolListConnectsAndShowsTheServer() throws Exception {
        SyncApplication app = TestApp.start();
        BrowseDriver.write(new File(remoteRoot, "via-form.txt"), "f");
        ProtocolPanel protocols = new ProtocolPanel(app, (AuthDialog) TestApp.active());
        protocols.show();
        RadioGroupPanel list = protocols.getContent();
        for (int i = 0; i < list.getItemCount(); i++) {
            if (((TreeNode) list.getItemAt(i)).getName().equals(ConfigNode.typeName(ConfigNode.TYPE_SFTP))) {
                list.setSelectedIndex(i);
            }
        }
        // The first menu command of the protocol list opens the selected type's form.
        protocols.handle(new event.UiEvent((Button) protocols.getMenuCommands().elementAt(0)));
        AuthDialog form = null;
        long end = System.currentTimeMillis() + 5000;
        // The form shows up asynchronously; waits up to five seconds for an AuthDialog that holds
        // a settings form.
        while (form == null && System.currentTimeMillis() < end) {
            Component c = TestApp.active();
            if (c instanceof AuthDialog && BrowseDriver.findForm(c) != null) {
                form = (AuthDialog) c;
            }
            Thread.sleep(20);
        }
        assertNotNull("SFTP form shown", form);
        // Host, Port, User and Pass are the form's first rows
        ServerSettingsPanel fields = BrowseDriver.findForm(form);
        // Typed in the order of the form's rows. Each row's second component is its text field.
        String[] typed = { "127.0.0.1", String.valueOf(server.getPort()), SftpServer.USER, SftpServer.PASSWORD };
        for (int i = 0; i < typed.length; i++) {
            ((TextFieldItem) ((PaintListener) fields.getComponent(i)).getComponent(1)).setText(typed[i]);
        }
        // The connect button is pressed on the form, and the connect task it starts is driven to
        // its end.
        new BrowseDriver().press(form, ProtocolPanel.getConnectButton(protocols));

        FileBrowserPanel remote = null;
        Connection[] c = Application.getConnections();
        for (int i = 0; i < c.length; i++) {
            if (c[i].getSession() instanceof SftpFileSystem) {
                remote = (FileBrowserPanel) c[i];
            }
        }
        assertNotNull("connected from the form", remote);
        assertNotNull(BrowseDriver.entry(remote, "via-form.txt"));
    }

    /** Moves the browser's selection to the entry with that name; Copy and Cut take it. */
    private static void mark(FileBrowserPanel b, String name) throws Exception {
        assertNotNull(BrowseDriver.entry(b, name));
        BrowseDriver.select(b, name);
    }

    /** Presses Copy or Cut on the marked entries and picks the chooser's row with that name. */
    private static void chooseTarget(FileBrowserPanel from, String button, String row, BrowseDriver driver) throws Exception {
        // The count is taken before the press so that drive() waits for the task the chooser
        // starts.
        int before = Dispatcher.getInstance().getCount();
        from.handle(new event.UiEvent(BrowseDriver.button(from, button)));
        AbstractPanel chooser = null;
        long end = System.currentTimeMillis() + 5000;
        while (chooser == null && System.currentTimeMillis() < end) {
            Component c = TestApp.active();
            // The chooser is recognised as a panel that is not a browser and whose first row is
            // "Clipboard".
            if (c instanceof AbstractPanel && !(c instanceof FileBrowserPanel)
                    && ((AbstractPanel) c).getContent().getItemCount() > 0
                    && "Clipboard".equals(((TreeNode) ((AbstractPanel) c).getContent().getItemAt(0)).getName())) {
                chooser = (AbstractPanel) c;
            }
            Thread.sleep(20);
        }
        assertNotNull("target chooser shown", chooser);
        BrowseDriver.select(chooser, row);
        // The browser's select button is sent straight to the chooser, as its listener receives
        // it.
        chooser.dispatchCommand(FileBrowserPanel.selectButtonOf(from));
        driver.drive(before);
    }

    @Test
    public void copyToAnotherConnectionAndCutThroughTheClipboard() throws Exception {
        SyncApplication app = TestApp.start();
        File local = new File(Emulator.start(), "c/tc");
        new File(remoteRoot, "t.txt").delete();
        new File(remoteRoot, "u.txt").delete();
        FileBrowserPanel[] b = open(app, "tc");
        BrowseDriver.write(new File(local, "t.txt"), "to server");
        BrowseDriver.write(new File(local, "u.txt"), "cut");
        relist(app, b[0]);

        mark(b[0], "u.txt");
        // Cutting to the Clipboard row only stores the entry, marked as cut; nothing moves until
        // it is pasted.
        chooseTarget(b[0], "cutButton", "Clipboard", new BrowseDriver());
        assertEquals(1, Application.getClipboard().length);
        assertTrue(Application.isClipboardCut());

        // LEFT shows the browser before it (wrapping to the last, the server's), whose menu offers
        // Paste at once
        b[0].handleKey(App.getInstance().getKeyCode(2));
        Button paste = BrowseDriver.button(b[1], "pasteButton");
        long end = System.currentTimeMillis() + 2000;
        // Paste may reach the menu after a delay, so the menu is polled for up to two seconds.
        while (!b[1].getMenuCommands().contains(paste) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("Paste offered", b[1].getMenuCommands().contains(paste));
        int before = Dispatcher.getInstance().getCount();
        b[1].handle(new event.UiEvent(paste));
        // The dialogs stay on screen until drive() polls, so queuing the answers after the press
        // is enough.
        BrowseDriver driver = new BrowseDriver().answer("Ok").answer("Ok");
        driver.drive(before);
        assertEquals("the result message, shown over the browser's refresh", 1, driver.messages.size());
        assertEquals("cut", BrowseDriver.read(new File(remoteRoot, "u.txt")));
        assertFalse("cut source removed", new File(local, "u.txt").exists());
        // After a cut is pasted, the clipboard is null, not just empty.
        assertTrue("clipboard emptied", Application.getClipboard() == null);

        relist(app, b[0]);
        mark(b[0], "t.txt");
        // The row named after the server browser's title copies straight to that connection, which
        // asks one question.
        chooseTarget(b[0], "copyButton", b[1].getTitle(), new BrowseDriver().answer("Ok"));
        assertEquals("to server", BrowseDriver.read(new File(remoteRoot, "t.txt")));
        assertTrue(new File(local, "t.txt").exists());
    }

    @Test
    public void moveToABookmarkThenAfterTheTrialRefusesWith327() throws Exception {
        SyncApplication app = TestApp.start();
        File c = new File(Emulator.start(), "c");
        // The bookmark's folder starts out empty.
        BrowseDriver.delete(new File(c, "bk-dst"));
        new File(c, "bk-dst").mkdirs();
        ConfigNode bookmark = new ConfigNode(ConfigNode.TYPE_LOCAL);
        bookmark.set(ConfigNode.NAME, "bk");
        bookmark.set(ConfigNode.BASE_DIR, "/c/bk-dst/");
        // Saved before the browser opens, so the chooser lists the bookmark as the row "bk".
        ConfigNode.save(bookmark);
        FileBrowserPanel b = open(app, "bk")[0];
        BrowseDriver.write(new File(c, "bk/m.txt"), "moved");
        BrowseDriver.write(new File(c, "bk/l.txt"), "licensed");
        relist(app, b);

        mark(b, "m.txt");
        // A move to a bookmark asks the same two questions as a move between browsers.
        chooseTarget(b, "cutButton", "bk", new BrowseDriver().answer("Ok").answer("Ok"));
        assertEquals("moved", BrowseDriver.read(new File(c, "bk-dst/m.txt")));
        assertFalse("moved source removed", new File(c, "bk/m.txt").exists());

        Object installed = BrowseDriver.endTrial();
        try {
            // the task the chooser's bookmark row runs, under the application started after the trial
            CopyOperation task = new CopyOperation(AppContext.app,
                new FileNode[] { BrowseDriver.entry(b, "l.txt") }, bookmark, false);
            new BrowseDriver().run(task);
            // The same message as CodedException2(327) in
            // afterTheTrialCopyRefusesWith327AndWritesNothing.
            assertEquals(Messages.getMessage(327), task.getError().getMessage());
            assertFalse(new File(c, "bk-dst/l.txt").exists());
        } finally {
            BrowseDriver.startTrialAt(installed);
        }
    }
}
