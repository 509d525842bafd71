package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Sync profiles kept in the settings under "_39": saved, reloaded and validated against the
 * address book.
 */
public class SyncProfileTest extends CoreFixture {

    /**
     * Before each test: two local bookmarks, "phone" and "card", which the profiles below name as
     * source and target, then the profiles are read again from the settings.
     */
    @Before
    public void bookmarks() throws Exception {
        ConfigNode.save(local("phone", "/c/photos/"));
        ConfigNode.save(local("card", "/e/backup/"));
        SyncConfig.loadProfiles();
    }

    private static ConfigNode local(String name, String dir) {
        ConfigNode node = new ConfigNode(ConfigNode.LOCAL);
        node.set(ConfigNode.NAME, name);
        node.set(ConfigNode.BASE_DIR, dir);
        return node;
    }

    @Test
    public void savedProfileReloadsWithItsFields() throws Exception {
        SyncConfig p = new SyncConfig();
        p.setEntryName("photos");
        p.setSourceServer("phone");
        p.setTargetServer("card");
        p.setMove(true);
        p.setContinuousSync(true);
        p.setAskBeforeOverwrite(false);
        p.setQualityControlValue("55");
        SyncConfig.setProfile("photos", p, true);

        // Reload and read again, so the values checked come from the store and not from the object
        // just saved.
        CoreFixture.reload();
        SyncConfig.loadProfiles();
        SyncConfig q = SyncConfig.getProfile("photos");
        assertEquals("phone", q.getSourceServer());
        assertEquals("card", q.getTargetServer());
        assertTrue(q.isMove());
        assertTrue(q.isContinuousSync());
        assertFalse(q.isAskBeforeOverwrite());
        assertEquals("55", q.getQualityControlValue());
        assertArrayEquals(new String[] {"photos"}, SyncConfig.getProfileNames());
    }

    @Test
    public void profileWithUnknownBookmarkIsRefused() {
        SyncConfig p = new SyncConfig();
        p.setSourceServer("phone");
        p.setTargetServer("nowhere");
        try {
            SyncConfig.setProfile("bad", p, true);
            fail("accepted an unknown target");
        } catch (CodedException2 e) {
            // The check is > 0, not >= 0, so the bookmark name must appear after the start of the
            // message.
            assertTrue(e.getMessage().indexOf("nowhere") > 0);
        }
        // A refused profile is not stored.
        assertNull(SyncConfig.getProfile("bad"));
    }

    @Test
    public void sameBookmarkOnBothSidesIsRefused() {
        SyncConfig p = new SyncConfig();
        p.setSourceServer("phone");
        p.setTargetServer("phone");
        try {
            p.validate();
            fail("accepted matching base directories");
        } catch (CodedException2 e) {
            assertTrue(e.getMessage().indexOf("Basedirs match") > 0);
        }
    }

    /** Edit, a new name, Save; the list and the store agree and each profile can be removed. */
    @Test
    public void renamingThroughEditKeepsEveryListedProfileRemovable() throws Exception {
        SyncApplication app = TestApp.start();
        clear(); // the started application on this class's fresh stores
        // Saved again, so both bookmarks are in the stores that clear() left in use.
        bookmarks();
        SyncConfig p = new SyncConfig();
        p.setEntryName("upload");
        p.setSourceServer("phone");
        p.setTargetServer("card");
        SyncConfig.setProfile("upload", p, true);
        SyncWindow list = new SyncWindow(app, (AuthDialog) TestApp.active());
        AuthDialog editor = SyncWindow.createEditorFor(list, SyncConfig.getProfile("upload"));
        firstField(editor).setText("phone-up");
        new BrowseDriver().press(editor, SyncWindow.getSaveButton(list));

        // Two rows after the rename. Each row is removed below, and the reloaded store must then
        // hold no profile.
        assertEquals(2, list.getContent().getItemCount());
        // Rows are removed from last to first, so a removal never shifts a row still to be
        // visited.
        for (int i = list.getContent().getItemCount() - 1; i >= 0; i--) {
            list.getContent().setSelectedIndex(i);
            new BrowseDriver().answer("Ok").press(list, SyncWindow.getRemoveButton(list));
        }
        CoreFixture.reload();
        SyncConfig.loadProfiles();
        assertEquals(0, SyncConfig.getProfileNames().length);
    }

    /**
     * Depth-first search in component order. Gives the first text field, or null when b has no
     * children or none of them holds a text field.
     */
    private static TextFieldItem firstField(Bounds b) {
        for (int i = 0; b instanceof PaintListener && i < ((PaintListener) b).getComponentCount(); i++) {
            Bounds c = ((PaintListener) b).getComponent(i);
            TextFieldItem f = c instanceof TextFieldItem ? (TextFieldItem) c : firstField(c);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
