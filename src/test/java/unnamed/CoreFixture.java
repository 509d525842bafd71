package unnamed;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Test helper: starts the emulator and installs the application object that the settings, the
 * catalogue and the address book reach through AppContext.app. As the base of a test class, it
 * starts once and gives each test fresh settings.
 */
public class CoreFixture {
    /**
     * Store names of their own, so that stores of an application left running by earlier tests
     * never write into these.
     */
    static final String SETTINGS = "core-settings";
    static final String BOOKMARKS = "core-bookmarks";

    /**
     * Every test starts from wiped RMS with newly written default settings and an empty address
     * book, so settings one test changes never reach the next.
     */
    @Before
    public void clear() throws Exception {
        freshSettings();
    }

    @AfterClass
    public static void tearDown() {
        // drop the address book as shutdown does, so later tests open the application's store
        GlobalCache.clear();
    }

    static class Midlet extends javax.microedition.midlet.MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /**
     * Each step runs only when nothing is installed yet, so a class started after another reuses
     * that application, its logger and its emulator.
     */
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        // the settings defaults ask the display about the device
        if (App.getInstance() == null) {
            App.init(new Midlet());
        }
        if (AppContext.app == null) {
            AppContext.app = new SftpApplication(null, null);
        }
        // start-up sets the logger before it loads the catalogue
        if (AppContext.app.getLogger() == null) {
            AppContext.app.setLogger(Logger.getLogger(SftpApplication.class));
        }
        Messages.load("english");
    }

    /** Wipes RMS and opens a fresh settings store through AppContext.init, as start-up does. */
    static RecordStore freshSettings() throws Exception {
        // This drops every record store, including the application's own and "sshfiles", so each
        // test starts as a first run.
        Emulator.clearStores();
        return reload();
    }

    /**
     * Fresh settings as for an SSH login: the network notice off and an empty known hosts and keys
     * store installed as the application's key store.
     */
    static HostKeyRepository freshSshSettings() throws Exception {
        freshSettings();
        AppContext.put("_60", false);
        // A fresh RMS leaves this store empty; it is started before the repository is built on it.
        RecordStore store = new RecordStoreCache("sshfiles", null);
        store.start();
        HostKeyRepository keys = new HostKeyRepository(store);
        AppContext.app.setKeyStore(keys);
        return keys;
    }

    /** Reads the settings and the address book back from RMS into new store objects. */
    static RecordStore reload() throws Exception {
        RecordStore settings = new RecordStoreCache(SETTINGS, null);
        AppContext.init(settings);
        // write new defaults now, so no flush is left pending on the timer
        settings.flush();
        // The address book is pointed at its own store before loadAll, so it loads from the test's
        // store rather than the one an earlier application left.
        ConfigNode.store = new RecordStoreCache(BOOKMARKS, null);
        ConfigNode.loadAll();
        return settings;
    }
}
