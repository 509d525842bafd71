package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import event.UiEvent;

/**
 * The browser's Disconnect: with several connections open the user picks one, or all, in the
 * connection chooser.
 */
public class DisconnectTest {

    /**
     * A browser left open would change the connection counts in the next test.
     */
    @After
    public void closeBrowsers() {
        BrowseDriver.closeAll();
    }

    /** Runs a disconnect and picks the chooser's row; returns the name picked. */
    private static String disconnect(SyncApplication app, Connection from, int row) throws Exception {
        // The count from before the task is queued goes to drive, which works from that point on.
        int before = Dispatcher.getInstance().getCount();
        Dispatcher.getInstance().execute(new DisconnectTask(app, from));
        ConnectionChooser chooser = (ConnectionChooser) TestApp.waitFor(ConnectionChooser.class);
        chooser.getContent().setSelectedIndex(row);
        // The name is read before confirming, so it can still be compared after the connection has
        // closed.
        String name = ((TreeNode) chooser.getContent().getItemAt(row)).getName();
        chooser.handle(new UiEvent(chooser.getLeftCommand()));
        new BrowseDriver().drive(before);
        return name;
    }

    @Test
    public void theChosenConnectionIsClosedAndTheOtherStays() throws Exception {
        SyncApplication app = TestApp.start();
        FileBrowserPanel first = BrowseDriver.openLocal(app);
        assertEquals("the local browser and, by setting _31, a second one", 2, Application.getConnectionCount());

        // Row 0 is the "All(" entry, so row 2 picks a single connection.
        String name = disconnect(app, first, 2);
        assertEquals(1, Application.getConnectionCount());
        // The one connection left must be the other one.
        assertFalse(Application.getConnections()[0].getName().equals(name));
    }

    @Test
    public void allClosesEveryConnectionAndReturnsToTheMainMenu() throws Exception {
        SyncApplication app = TestApp.start();
        FileBrowserPanel first = BrowseDriver.openLocal(app);

        assertTrue(disconnect(app, first, 0).startsWith("All("));
        assertEquals(0, Application.getConnectionCount());
        TestApp.waitFor(MainMenu.class);
    }
}
