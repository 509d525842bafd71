package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Start of the MIDlet: from startApp through the unlock with the empty password to the main
 * menu.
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
        assertEquals("File Systems", ((NamedValue2) menu.getContent().getItemAt(0)).getName());
        assertTrue(app.hasSshFeature());
        assertTrue("trial is valid", app.isValid());
    }
}
