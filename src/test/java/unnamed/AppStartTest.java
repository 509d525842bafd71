package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Start of the MIDlet: from startApp through the unlock with the empty password to the main
 * menu; the main menu's About, Help, Exit and Logs.
 */
public class AppStartTest {

    @Test
    public void firstStartReachesMainMenu() throws Exception {
        SyncApplication app = TestApp.start();
        MainMenu menu = TestApp.waitForMenu();
        assertNotNull(AppContext.getStore());
        // the first start stores the check block of the empty password and the install time
        assertNotNull(AppContext.get("_27"));
        assertNotNull(AppContext.get("_41"));
        assertEquals("File Systems", ((NamedItem) menu.getContent().getItemAt(0)).getName());
        assertTrue(app.hasSshFeature());
        assertTrue("trial is valid", app.isValid());
    }

    @Test
    public void aboutHelpAndExitWithItsConfirmation() throws Exception {
        SyncApplication app = TestApp.start();
        boolean confirm = AppContext.getBoolean("_57");
        // The setting is changed only while the menu is built, then restored, so later tests see
        // the old value.
        AppContext.put("_57", true);
        WidgetFixture.show(new MainMenu(app));
        AppContext.put("_57", confirm);
        BrowseDriver d = new BrowseDriver();
        String about = BrowseDriver.text((MessagePanel) d.press("About"));
        assertTrue(about, about.startsWith(app.getProductName() + "\nVersion: " + app.getVersion()));
        assertTrue(d.press("Back") instanceof MainMenu);
        String help = BrowseDriver.text((MessagePanel) d.press("Help"));
        assertTrue(help, help.startsWith(app.getProductName() + " main menu"));
        assertTrue(d.press("Back") instanceof MainMenu);

        MessagePanel confirmation = (MessagePanel) d.press("Exit");
        assertEquals("Do you really want to close the application?", BrowseDriver.text(confirmation));
        assertTrue(d.press("Cancel") instanceof MainMenu);
        // Destroy calls are counted so that answering Ok is shown to end the MIDlet exactly once.
        int destroyed = Emulator.destroyed;
        d.press("Exit");
        d.press("Ok");
        assertEquals("the MIDlet ended", destroyed + 1, Emulator.destroyed);
        // Ending the MIDlet leaves no menu, so the app is started again for the tests that follow.
        TestApp.restart();
        TestApp.waitForMenu();
    }

    @Test
    public void logsAreShownAndSavedBySendLogs() throws Exception {
        SyncApplication app = TestApp.start();
        File saved = new File(Emulator.start(), "c/logs.txt");
        // Deleted first so the file read below can only have come from this Send Logs.
        saved.delete();
        int level = Logger.getLogLevel();
        // Raised to DEBUG for this run and restored in finally so other tests keep their level.
        Logger.setLevel(Logger.DEBUG);
        try {
            WidgetFixture.show(new MainMenu(app));
            BrowseDriver d = new BrowseDriver();
            d.press("Help");
            BrowseDriver.select((MainMenu) d.press("Back"), "Logs");
            String logs = BrowseDriver.text((MessagePanel) d.press("Select"));
            assertTrue(logs, logs.indexOf("load resource: /dox/index.dox") >= 0);
            d.press("Send Logs");
            assertEquals("Logs saved to /c/logs.txt.", d.messages.lastElement());
            // The saved file ends its lines with CR LF.
            assertTrue(BrowseDriver.read(saved).indexOf("load resource: /dox/index.dox\r\n") >= 0);
            d.press("Back");
        } finally {
            Logger.setLevel(level);
        }
    }
}
