package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Misc. settings: the values of the screen are stored by SettingsSaveTask and read back from
 * the settings store.
 */
public class SettingsSaveTest {

    /**
     * The field is always looked up on SettingsDialog, whatever the class of o.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = SettingsDialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void savedSettingsAreReadBackFromTheStore() throws Exception {
        SyncApplication app = TestApp.start();
        MainMenu menu = TestApp.waitForMenu();
        SettingsDialog settings = new SettingsDialog(app, menu);
        settings.createMiscSettingsScreen();
        ((ComboBoxWidget) field(settings, "logLevelList")).setRowCount(3);
        ((TextArea) field(settings, "pageSizeField")).setText("250");
        ((CheckBoxWidget) field(settings, "exitOptionsBox")).setSelected(true);

        TestApp.run(new SettingsSaveTask(app, settings));

        RecordStore stored = app.openStore(AppContext.settingsName, null);
        // start loads the stored records before any get.
        stored.start();
        assertEquals(new Integer(3), stored.get("_36"));
        assertEquals(new Integer(250), stored.get("_3"));
        assertEquals(new Integer(1), stored.get("_57"));
        // The save also applies the values at once: the page size becomes the log limit and the
        // row count becomes the log level.
        assertEquals(250, Logger.getLogLimit());
        assertEquals(3, Logger.getLogLevel());

        // an out-of-range size falls back to 100
        ((TextArea) field(settings, "pageSizeField")).setText("3000");
        TestApp.run(new SettingsSaveTask(app, settings));
        // This time the value is read through AppContext rather than a store object.
        assertEquals(new Integer(100), AppContext.get("_3"));
    }
}
