package unnamed;

import java.lang.reflect.Field;

import event.EventHandler;
import event.UiEvent;

/**
 * Test helper: starts the MIDlet in the headless device and drives the application's screens
 * by their buttons, the way the screens' listeners receive them.
 */
public final class TestApp {
    private static PaderSyncSFTPJ2ME midlet;
    private static RecordStore settings;

    private TestApp() {
    }

    /**
     * Starts the application on empty stores through the MIDlet and answers the first-start
     * messages with Ok; returns the application once the main menu is shown. A started
     * application is reused while its settings store is still the one in use and on the device;
     * else the application starts again on empty stores.
     */
    public static synchronized SyncApplication start() throws Exception {
        Emulator.start();
        // The app is reused only while its settings store is the same object and still listed on
        // the device. After the stores are cleared, the app starts again.
        if (midlet != null && AppContext.app != null && AppContext.getStore() == settings
                && hasSettingsStore()) {
            return AppContext.app;
        }
        // Cleared before the start, so the app sees empty stores and shows its first-start
        // messages.
        Emulator.clearStores();
        // startApp runs once per JVM. Later starts build a new application on the same MIDlet.
        if (midlet == null) {
            midlet = new PaderSyncSFTPJ2ME();
            midlet.startApp();
        } else {
            restart();
        }
        waitForMenu();
        // Kept so a later call can tell whether the store was replaced.
        settings = AppContext.getStore();
        return AppContext.app;
    }

    private static boolean hasSettingsStore() {
        // MIDP's listRecordStores gives null when the suite has no record stores.
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(AppContext.settingsName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a second application object on the stores as they are, as a restart of the MIDlet
     * would; the device and its event thread stay.
     */
    public static SyncApplication restart() throws Exception {
        Emulator.start();
        SftpApplication app = new SftpApplication(midlet, midlet);
        // Cleared so the loop below sees when the new application has registered itself. After 5 s
        // the app is returned either way.
        AppContext.app = null;
        app.start();
        long end = System.currentTimeMillis() + 5000;
        while (AppContext.app != app && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return app;
    }

    /** The screen the application shows, or the dialog shown over it. */
    public static Component active() {
        SyncApplication app = AppContext.app;
        return app == null ? null : app.getActivePanel();
    }

    /** Waits until the application shows a screen of the class, at most ten seconds. */
    public static Component waitFor(Class type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Component c = active();
            if (c != null && type.isInstance(c)) {
                return c;
            }
            // a modal message (Dialog) is on the screen without being the active panel
            c = App.getInstance().getCurrentScreen();
            if (type.isInstance(c)) {
                return c;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getName() + " shown; active: " + active());
    }

    /** Presses Ok on every message until the main menu is shown. */
    public static MainMenu waitForMenu() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Component c = active();
            if (c instanceof MainMenu) {
                return (MainMenu) c;
            }
            // Input prompts are left alone, and so are messages without an Ok button.
            if (c instanceof MessagePanel && !(c instanceof InputDialog) && find((MessagePanel) c, "Ok") != null) {
                press((MessagePanel) c, "Ok");
                // A short pause lets the press take effect before the screen is looked at again.
                Thread.sleep(50);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("main menu not shown; active: " + active());
    }

    /** The button of the dialog with the label, or null. */
    public static Button find(MessagePanel panel, String label) throws Exception {
        // Reads MessagePanel's private fields by reflection. Renaming "items" or "listener" breaks
        // these helpers only at run time.
        ObjectList items = (ObjectList) field(MessagePanel.class, "items").get(panel);
        for (int i = 0; i < items.size(); i++) {
            Button b = ((MenuItem) items.get(i)).getCommand();
            if (label.equals(b.getLabel())) {
                return b;
            }
        }
        return null;
    }

    /** Presses the dialog's button with the label, as its listener receives it. */
    public static void press(MessagePanel panel, String label) throws Exception {
        Button b = find(panel, label);
        if (b == null) {
            throw new AssertionError("no button " + label);
        }
        EventHandler l = (EventHandler) field(MessagePanel.class, "listener").get(panel);
        // The listener is called on the test thread, not on the event thread.
        l.handle(new UiEvent(b));
    }

    /**
     * Runs the task through the dispatcher and waits until it has ended, pressing Ok on the
     * messages it shows.
     */
    public static void run(AbstractTask task) throws Exception {
        run(task, null);
    }

    /**
     * As run(task), and answers a text prompt of the task with the input.
     */
    public static void run(AbstractTask task, String input) throws Exception {
        // tasks left waiting by an earlier test keep running beside this one
        int before = Dispatcher.getInstance().getCount();
        Dispatcher.getInstance().execute(task);
        long end = System.currentTimeMillis() + 15000;
        // Ends when the dispatcher's count is back to its value before the call. Fails after 15 s.
        while (Dispatcher.getInstance().getCount() > before) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("task did not end; active: " + active());
            }
            Component c = active();
            // A prompt is answered only when input is given. With null it stays open and the wait
            // fails after 15 s.
            if (c instanceof InputDialog && input != null && find((MessagePanel) c, "Ok") != null) {
                ((InputDialog) c).setValue(input);
                press((MessagePanel) c, "Ok");
            } else if (c instanceof MessagePanel && c != task.getProgressPanel() && !(c instanceof InputDialog)
                    && find((MessagePanel) c, "Ok") != null) {
                press((MessagePanel) c, "Ok");
            }
            Thread.sleep(20);
        }
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
