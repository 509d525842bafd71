package unnamed;

import java.io.File;
import java.util.Vector;

/**
 * Test helper for the browser tests: runs a task through the dispatcher and answers the dialogs
 * it shows from a script, the way a user presses their buttons; records the questions and the
 * closing messages.
 */
final class BrowseDriver {

    /** Texts of the questions answered, in order. */
    final Vector questions = new Vector();
    /** Texts of the messages shown with a single Ok (results and errors). */
    final Vector messages = new Vector();
    /**
     * Scripted answers, used front first by next(); Ok-only messages and the network and host-key
     * questions take none.
     */
    private final Vector answers = new Vector();

    /** Queues the answer to the next question: a button label, or the text of an input dialog. */
    BrowseDriver answer(String text) {
        answers.addElement(text);
        return this;
    }

    /** Runs the task to its end; fails on a question the script does not answer. */
    void run(AbstractTask task) throws Exception {
        // drive() waits until the dispatcher's count falls back to this value, so tasks that were
        // already running are not waited for.
        int before = Dispatcher.getInstance().getCount();
        Dispatcher.getInstance().execute(task);
        drive(before);
    }

    /** Presses a screen's button, as its listener receives it, then drives the tasks it started. */
    void press(Component screen, Button button) throws Exception {
        int before = Dispatcher.getInstance().getCount();
        screen.dispatchCommand(button);
        drive(before, screen);
    }

    /**
     * Presses the button with that label on the screen the device shows (a dialog's, its menu's
     * or its soft key's) and drives the tasks it starts; returns the screen shown then.
     */
    Component press(String label) throws Exception {
        Component screen = App.getInstance().getCurrentScreen();
        Vector buttons = screen.getMenuCommands();
        // A screen without a back button adds null here; the loop below skips nulls.
        buttons.addElement(screen.getBackCommand());
        if (screen instanceof MessagePanel) {
            buttons.addElement(TestApp.find((MessagePanel) screen, label));
        }
        for (int i = 0; i < buttons.size(); i++) {
            Button b = (Button) buttons.elementAt(i);
            if (b != null && label.equals(b.getLabel())) {
                press(screen, b);
                // Waits up to two seconds for another screen; if none comes, the same screen is
                // returned rather than failing.
                long end = System.currentTimeMillis() + 2000;
                while (App.getInstance().getCurrentScreen() == screen && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
                return App.getInstance().getCurrentScreen();
            }
        }
        throw new AssertionError("no button " + label + " on " + screen.getTitle());
    }

    /** Moves the panel's selection to the row with that name, as the user does. */
    static void select(AbstractPanel panel, String row) {
        RadioGroupPanel list = panel.getContent();
        for (int i = 0; i < list.getItemCount(); i++) {
            if (((TreeNode) list.getItemAt(i)).getName().equals(row)) {
                list.setSelectedIndex(i);
                return;
            }
        }
        throw new AssertionError("no row " + row + " on " + panel.getTitle());
    }

    /** A private button of a browser, as its screen holds it. */
    static Button button(FileBrowserPanel b, String name) throws Exception {
        java.lang.reflect.Field f = FileBrowserPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Button) f.get(b);
    }

    /**
     * No dialog has been answered yet.
     */
    void drive(int before) throws Exception {
        drive(before, null);
    }

    /**
     * Answers the dialogs shown until the tasks started since the count was "before" have ended;
     * the dialog "handled" was answered already.
     */
    private void drive(int before, Component handled) throws Exception {
        // One 30 second limit covers every task the press or run starts, including those started
        // while driving.
        long end = System.currentTimeMillis() + 30000;
        // a browser shown again after a copy lists its folder anew in a task of its own: wait for that too
        while (Dispatcher.getInstance().getCount() > before || settled(before)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("task did not end; active: " + TestApp.active());
            }
            // what the user sees: a dialog covered by another screen cannot be answered
            Component c = App.getInstance().getCurrentScreen();
            // The dialog answered last is skipped while it stays on screen, so it is not answered
            // twice. Screens with no buttons or with Stop are progress screens and are left to the
            // task.
            if (c != handled && c instanceof MessagePanel && buttons((MessagePanel) c) > 0
                    && TestApp.find((MessagePanel) c, "Stop") == null) {
                MessagePanel panel = (MessagePanel) c;
                handled = c;
                if (c instanceof InputDialog) {
                    // An input dialog takes the next scripted answer as its text and is then
                    // closed with Ok.
                    String a = next(panel);
                    ((InputDialog) c).setValue(a);
                    TestApp.press(panel, "Ok");
                } else if (isMessage(panel)) {
                    // Messages are recorded but use no scripted answer.
                    messages.addElement(text(panel));
                    TestApp.press(panel, "Ok");
                } else if (text(panel).indexOf("authenticity of host") >= 0
                        || text(panel).indexOf("open a TCP/IP network connection") >= 0) {
                    // network use and a new server's host key are accepted, as a user does on the first connect
                    TestApp.press(panel, "Yes");
                } else {
                    // Any other question takes the next scripted answer as the label of the button
                    // to press.
                    TestApp.press(panel, next(panel));
                }
            }
            // Polls every 10 ms so a dialog is answered soon after it shows.
            Thread.sleep(10);
        }
    }

    /**
     * Called only once the count has fallen back. It gives a follow-up task 150 ms to start, so
     * every finished drive costs at least that long.
     */
    private static boolean settled(int before) throws Exception {
        Thread.sleep(150);
        return Dispatcher.getInstance().getCount() > before;
    }

    /** How many buttons a dialog has; a progress screen has none or Stop. */
    private static int buttons(MessagePanel panel) throws Exception {
        // Reads the private field "items" by reflection, so renaming that field in MessagePanel
        // breaks every driven test.
        java.lang.reflect.Field f = MessagePanel.class.getDeclaredField("items");
        f.setAccessible(true);
        return ((ObjectList) f.get(panel)).size();
    }

    private String next(MessagePanel panel) {
        if (answers.isEmpty()) {
            // An empty script fails here and names the question along with everything answered and
            // shown before it.
            throw new AssertionError("unexpected question: " + text(panel) + " after " + questions + messages);
        }
        // Only questions answered from the script are recorded, so tests can count them.
        questions.addElement(text(panel));
        String a = (String) answers.elementAt(0);
        answers.removeElementAt(0);
        return a;
    }

    /** A message has one button, Ok; a question more, or others. */
    private static boolean isMessage(MessagePanel panel) throws Exception {
        // Ok together with Cancel counts as a question, which then needs a scripted answer.
        return TestApp.find(panel, "Ok") != null && TestApp.find(panel, "Cancel") == null;
    }

    static String text(MessagePanel panel) {
        String t = panel.getTitleLabel().getText();
        // A dialog without a title reads as "", so the indexOf checks never meet null.
        return t == null ? "" : t;
    }

    /** Writes a file with the given text, making its folders. */
    static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    static String read(File f) throws Exception {
        java.io.FileInputStream in = new java.io.FileInputStream(f);
        // Reads the whole file into one array sized from its length, so the file must be smaller
        // than 2 GB.
        byte[] b = new byte[(int) f.length()];
        int n = 0;
        // read() may return fewer bytes than asked, so reading continues until the array is full.
        while (n < b.length) {
            n += in.read(b, n, b.length - n);
        }
        in.close();
        return new String(b, "UTF-8");
    }

    /** Removes a file or folder tree. */
    static void delete(File f) {
        // listFiles() gives null for a plain file or a folder it cannot list. Children go first
        // because File.delete fails on a folder that is not empty.
        File[] list = f.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                delete(list[i]);
            }
        }
        f.delete();
    }

    /** The entries a browser lists, by name. */
    static String[] listed(FileBrowserPanel browser) {
        RadioGroupPanel list = browser.getContent();
        String[] names = new String[list.getItemCount()];
        for (int i = 0; i < names.length; i++) {
            // a row read while the browser lists its folder anew may be gone already
            FileNode row = (FileNode) list.getItemAt(i);
            // An empty name stands for a row that vanished while it was read.
            names[i] = row == null ? "" : row.getEntryName();
        }
        return names;
    }

    /** The number of listed entries once it is n, or after five seconds. */
    static int count(FileBrowserPanel browser, int n) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Returns the count it sees even when it never reaches n; the caller's assertion reports
        // the difference.
        while (listed(browser).length != n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return listed(browser).length;
    }

    /** True once the browser no longer lists the name, waiting up to five seconds. */
    static boolean gone(FileBrowserPanel browser, String name) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            java.util.List names = java.util.Arrays.asList(listed(browser));
            // Folders are listed with a trailing "/", so both forms of the name are checked.
            if (!names.contains(name) && !names.contains(name + "/")) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The listed entry with that name, waiting up to five seconds for the list to show it. */
    static FileNode entry(FileBrowserPanel browser, String name) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            String[] names = listed(browser);
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name) || names[i].equals(name + "/")) {
                    return (FileNode) browser.getContent().getItemAt(i);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Opens the local file system the way the protocol list does and returns its browser. */
    static FileBrowserPanel openLocal(SyncApplication app) throws Exception {
        // The local file system is the server node named after the local type, as the protocol
        // list's row shows it.
        ConfigNode local = ConnectTask.serverForName(ConfigNode.typeName(ConfigNode.TYPE_LOCAL));
        new BrowseDriver().run(new ConnectTask(app, local, (AuthDialog) TestApp.active()));
        return (FileBrowserPanel) TestApp.waitFor(FileBrowserPanel.class);
    }

    /** Closes every open connection, so the next test starts without browsers. */
    static void closeAll() {
        Connection[] c = Application.getConnections();
        for (int i = 0; i < c.length; i++) {
            try {
                // Throwable is caught so that one failing close does not leave the later
                // connections open.
                c[i].stop();
            } catch (Throwable t) {
                // a connection that fails to close is dropped all the same
            }
            Application.removeConnection(c[i]);
        }
        // The clipboard is emptied so that a cut from one test cannot be pasted by the next.
        Application.setClipboard((FileNode[]) null);
    }

    /**
     * Sets the trial's start (setting _41) and restarts the application, which decides at start
     * whether copy, move and sync are allowed; returns the start it replaced.
     */
    static Object startTrialAt(Object installed) throws Exception {
        Object before = AppContext.get("_41");
        // Flushed before the restart so the restarted application reads the new start.
        AppContext.getStore().put("_41", installed);
        AppContext.getStore().flush();
        TestApp.restart();
        TestApp.waitForMenu();
        // Callers pass the returned value back to startTrialAt in a finally block, so the
        // following tests run with the start they had before.
        return before;
    }

    /** As startTrialAt, eleven days ago: the trial has ended. */
    static Object endTrial() throws Exception {
        // 11 * 86400000 ms is 950,400,000 ms, which is eleven days.
        return startTrialAt(new Long(System.currentTimeMillis() - 11 * 86400000L));
    }

    /** The settings form inside an edit screen. */
    static ServerSettingsPanel findForm(Bounds b) {
        // Searches the PaintListener containers depth first; the first form found wins.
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
}
