package unnamed;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: a headless MicroEmulator device with in-memory RMS and a JSR-75 file system
 * rooted in a temporary folder, set up once per JVM.
 */
public final class Emulator {
    private static File fileRoot;
    private static RecordStoreManager rms;
    /** How often the MIDlet told the device it has ended. */
    static int destroyed;

    private Emulator() {
    }

    /** Sets up the device once; returns the folder that holds the JSR-75 roots (c/ and e/). */
    public static synchronized File start() throws Exception {
        // The device is set up once per JVM and later calls return the same folder; synchronized
        // keeps two callers from setting it up twice.
        if (fileRoot != null) {
            return fileRoot;
        }
        EmulatorContext ctx = new EmulatorContext() {
            // The NoUi display component keeps the device headless.
            DisplayComponent dc = new NoUiDisplayComponent();
            InputMethod im = new J2SEInputMethod();
            DeviceDisplay dd = new J2SEDeviceDisplay(this);
            FontManager fm = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(ctx, Emulator.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        // RMS is in memory, so nothing outlives the JVM, and clearStores can wipe it between
        // tests.
        rms = new MemoryRecordStoreManager();
        MicroEmulator me = new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return rms; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
            // Only counted; no real shutdown happens, and tests read destroyed to see the MIDlet
            // asked to end.
            public void notifyDestroyed(MIDletContext c) { destroyed++; }
            public void destroyMIDletContext(MIDletContext c) { }
            // Every permission gets the same answer, so no request ever prompts.
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        };
        rms.init(me);
        MIDletBridge.setMicroEmulator(me);
        // createTempFile reserves a unique name; that file is deleted so the path can be made into
        // a folder by mkdirs below.
        File dir = File.createTempFile("fsroot", "");
        dir.delete();
        // These become the JSR-75 roots that tests address as /c/ and /e/.
        new File(dir, "c").mkdirs();
        new File(dir, "e").mkdirs();
        Map props = new HashMap();
        // fsRoot points the file system implementation at this folder.
        props.put("fsRoot", dir.getAbsolutePath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(props);
        fileRoot = dir;
        return dir;
    }

    /** Drops every record store, so the next test starts as a first run. */
    public static void clearStores() throws Exception {
        // start first, so rms exists even if this runs before any other setup.
        start();
        rms.deleteStores();
    }
}
