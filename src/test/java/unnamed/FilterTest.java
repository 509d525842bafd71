package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import event.UiEvent;

/**
 * The filter list of a browser: applying a filter, saving one from its form and
 * removing it.
 */
public class FilterTest {

    @After
    public void closeBrowsers() {
        BrowseDriver.closeAll();
    }

    /** The first component of the class in a screen's tree, or null. */
    static Bounds find(Bounds b, Class type, int skip) {
        // skip is how many matches to pass over; for example, skip 1 returns the second match. The
        // array lets the recursive calls share one countdown.
        int[] left = new int[] { skip };
        return find(b, type, left);
    }

    private static Bounds find(Bounds b, Class type, int[] left) {
        // A match is counted before its children are searched, so the order is depth-first tree
        // order.
        if (type.isInstance(b)) {
            if (left[0] == 0) {
                return b;
            }
            left[0]--;
        }
        // Only a PaintListener has children to search.
        if (b instanceof PaintListener) {
            PaintListener p = (PaintListener) b;
            for (int i = 0; i < p.getComponentCount(); i++) {
                Bounds f = find(p.getComponent(i), type, left);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Where the list shows the filter, once it is filled (it fills on the UI thread), or -1. */
    private static int indexOf(FilterListPanel panel, String pattern) throws Exception {
        // Polls every 20 ms for up to 3 s.
        long end = System.currentTimeMillis() + 3000;
        int i = find(panel, pattern);
        while (i < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            i = find(panel, pattern);
        }
        return i;
    }

    private static int find(FilterListPanel panel, String pattern) {
        RadioGroupPanel list = panel.getContent();
        for (int i = 0; i < list.getItemCount(); i++) {
            if (((FileFilter) list.getItemAt(i)).getName().equals(pattern)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean stored(String pattern) {
        FileFilter[] all = FileFilter.getAll();
        for (int k = 0; k < all.length; k++) {
            if (all[k].getName().equals(pattern)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anAppliedFilterHidesTheNamesItExcludes() throws Exception {
        SyncApplication app = TestApp.start();
        File dir = new File(Emulator.start(), "c/flt");
        // The folder is deleted first, so files left by an earlier test cannot change the count.
        BrowseDriver.delete(dir);
        BrowseDriver.write(new File(dir, "a.txt"), "a");
        BrowseDriver.write(new File(dir, "b.jpg"), "b");
        new File(dir, "sub").mkdirs();
        // The *.txt files filter is stored before any browser is open.
        FilterAction save = new FilterAction(app, new FileFilter("*.txt", true, false), null, 0,
            new FilterListPanel(app, (AuthDialog) TestApp.active()), null);
        new BrowseDriver().run(save);

        FileBrowserPanel browser = BrowseDriver.openLocal(app);
        new BrowseDriver().run(new EnterDirectoryTask(app, browser, BrowseDriver.entry(browser, "c")));
        new BrowseDriver().run(new EnterDirectoryTask(app, browser, BrowseDriver.entry(browser, "flt")));
        // Before filtering there are three entries: two files and the folder.
        assertEquals(3, BrowseDriver.count(browser, 3));

        FilterListPanel panel = new FilterListPanel(app, browser);
        panel.show();
        panel.getContent().setSelectedIndex(indexOf(panel, "*.txt"));
        panel.handle(new UiEvent(FilterListPanel.getApplyButton(panel)));

        assertNotNull(BrowseDriver.entry(browser, "a.txt"));
        assertNotNull("directories are not subject to a files filter", BrowseDriver.entry(browser, "sub"));
        // After filtering, a.txt and sub remain and b.jpg is hidden.
        assertEquals(2, BrowseDriver.count(browser, 2));
        assertTrue(browser.hasFilter());
        new BrowseDriver().answer("Ok").run(new FilterAction(app, new FileFilter("*.txt", true, false), null, 3, panel, panel));
    }

    @Test
    public void aSavedFilterIsListedAfterReloadAndARemovedOneIsGone() throws Exception {
        SyncApplication app = TestApp.start();
        FilterListPanel panel = new FilterListPanel(app, (AuthDialog) TestApp.active());
        panel.show();
        AuthDialog form = FilterListPanel.buildEditPanel(panel, null, panel);
        form.show();
        ((TextFieldItem) find(form, TextFieldItem.class, 0)).setText("*.log");
        ((CheckBoxWidget) find(form, CheckBoxWidget.class, 0)).setSelected(true);
        new BrowseDriver().press(form, FilterListPanel.getSaveButton(panel));
        // Save must return to the same list panel instance.
        assertTrue("back on the list after Save", TestApp.waitFor(FilterListPanel.class) == panel);

        // A restart reloads the filters from RMS, so the listing proves the filter was stored.
        app = TestApp.restart();
        TestApp.waitForMenu();
        FilterListPanel reloaded = new FilterListPanel(app, (AuthDialog) TestApp.active());
        int i = indexOf(reloaded, "*.log");
        assertTrue("saved filter listed after reload", i >= 0);

        reloaded.show();
        reloaded.getContent().setSelectedIndex(i);
        // The removal asks for confirmation, answered with Ok.
        new BrowseDriver().answer("Ok").press(reloaded, FilterListPanel.getRemoveButton(reloaded));
        assertFalse("removed filter gone", stored("*.log"));
    }

    @Test
    public void aFilterNeedsAPatternAndAKindOfEntry() throws Exception {
        SyncApplication app = TestApp.start();
        FilterListPanel panel = new FilterListPanel(app, (AuthDialog) TestApp.active());
        // A filter covering neither files nor directories is refused.
        FilterAction none = new FilterAction(app, new FileFilter("*.x", false, false), null, 0, panel, panel);
        new BrowseDriver().run(none);
        assertTrue(!none.isSuccessful());
        // A pattern of only a blank is refused too.
        FilterAction empty = new FilterAction(app, new FileFilter(" ", true, false), null, 0, panel, panel);
        new BrowseDriver().run(empty);
        assertTrue(!empty.isSuccessful());
        // A refused filter is never stored.
        assertFalse(stored("*.x"));
    }
}
