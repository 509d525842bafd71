/*
 * Keeps process-wide state in static fields: a snapshot of platform properties, key bytes, the
 * application reference, and a RecordStore for settings. init must run before get and put do
 * anything: until then each put silently does nothing and get returns null. initDefaults writes a
 * default for every missing key and schedules a store write only if at least one flagged key was
 * added.
 */
package unnamed;

import java.util.Hashtable;

public class AppContext {
    public static String settingsName = "pssettings";

    private static byte[] keyBytes = null;
    private static RecordStore store = null;
    public static SyncApplication app = null;

    /**
     * Parallel arrays: the value at index i belongs to the property named at index i.
     */
    private static String[] propertyNames = null;
    private static String[] propertyValues = null;

    static {
        propertyNames = new String[9];
        propertyValues = new String[propertyNames.length];
        propertyNames[0] = "microedition.io.file.FileConnection.version";
        propertyNames[1] = "microedition.configuration";
        propertyNames[2] = "microedition.locale";
        propertyNames[3] = "microedition.platform";
        propertyNames[4] = "microedition.encoding";
        propertyNames[5] = "microedition.hostname";
        propertyNames[6] = "microedition.jtwi.version";
        propertyNames[7] = "microedition.profiles";
        propertyNames[8] = "file.separator";
        // A property that throws on lookup keeps a null value, and the remaining properties are
        // still read.
        for (int i = 0; i < propertyNames.length; i++) {
            try {
                propertyValues[i] = System.getProperty(propertyNames[i]);
            } catch (Exception exc) {
            }
        }
    }
    public static Object[] getSystemProperties() {
        // Element 0 holds the names array and element 1 the values array.
        return new Object[] { propertyNames, propertyValues };
    }

    public final static byte[] getKeyBytes() {
        return keyBytes;
    }

    public final static void setKeyBytes(byte[] keyBytes) {
        AppContext.keyBytes = keyBytes;
    }

    public final static void put(String key, int value) {
        // Every put overload returns without storing anything before init has supplied a store.
        if (store == null) {
            return;
        }
        store.put(key, new Integer(value));
    }

    public final static void put(String key, Hashtable arr) {
        if (store == null) {
            return;
        }
        store.put(key, arr);
    }

    public final static void put(String key, String value) {
        if (store == null) {
            return;
        }
        store.put(key, value);
    }

    public final static void put(String key, Integer value) {
        if (store == null) {
            return;
        }
        store.put(key, value);
    }

    public final static void put(String key, byte[] value) {
        if (store == null) {
            return;
        }
        store.put(key, value);
    }

    public final static Object get(String key) {
        if (store == null) {
            return null;
        }
        return store.get(key);
    }

    public final static void init(RecordStore store) throws CodedException2 {
        // The static field is assigned before initDefaults runs, because initDefaults reads the
        // store through that field.
        AppContext.store = store;
        store.start();
        initDefaults();
    }

    public static boolean getBoolean(String key) {
        // Booleans are stored as Integer 1 or 0; any stored value other than 1 reads as false.
        Integer value = (Integer) get(key);
        return value.intValue() == 1;
    }

    public static void put(String key, boolean value) {
        put(key, new Integer(value ? 1 : 0));
    }

    public static RecordStore getStore() {
        return store;
    }

    public final static void initDefaults() throws CodedException2 {
        // Set only by some defaults; when no such default was added, the other new defaults are
        // not followed by schedule here.
        boolean commit = false;

        // random buffer
        if (store.get("_30") == null) {
            // Requires AppContext.app to be set, since the 32 bytes are read from its digest.
            byte[] randomBuf = new byte[32];
            AppContext.app.getDigest().read(randomBuf);
            store.put("_30", randomBuf);
            commit = true;
        }

        if (store.get("_68") == null) {
            store.put("_68", new Integer(0));
        }
        if (store.get("_67") == null) {
            store.put("_67", new Integer(1));
        }
        if (store.get("_66") == null) {
            store.put("_66", new Hashtable(5));
        }
        if (store.get("_65") == null) {
            store.put("_65", new Integer(20));
        }
        if (store.get("_64") == null) {
            store.put("_64", "US");
        }
        if (store.get("_62") == null) {
            store.put("_62", new Integer(0));
        }
        if (store.get("_61") == null) {
            store.put("_61", new Integer(-1));
        }
        if (store.get("_60") == null) {
            store.put("_60", new Integer(1));
        }
        if (store.get("_59") == null) {
            store.put("_59", new Integer(15));
        }
        if (store.get("_58") == null) {
            // Depends on platform checks at first run: 1 if the soft buttons can be reversed,
            // otherwise 0.
            store.put("_58", new Integer(ByteCodec.canReverseSoftButtons() ? 1 : 0));
        }
        if (store.get("_57") == null) {
            store.put("_57", new Integer(ByteCodec.hasExitOptions() ? 1 : 0));
        }
        if (store.get("_56") == null) {
            store.put("_56", new Integer(1));
        }
        if (store.get("_55") == null) {
            store.put("_55", new Integer(0));
        }
        if (store.get("_54") == null) {
            store.put("_54", new Integer(1));
        }
        if (store.get("_53") == null) {
            store.put("_53", new Hashtable());
        }
        if (store.get("_52") == null) {
            store.put("_52", new byte[32]);
        }
        if (store.get("_50") == null) {
            store.put("_50", new Integer(0));
        }
        if (store.get("_49") == null) {
            store.put("_49", new Integer(0));
        }
        if (store.get("_48") == null) {
            store.put("_48", new Integer(0));
        }
        if (store.get("_47") == null) {
            store.put("_47", new Integer(1));
        }
        if (store.get("_46") == null) {
            store.put("_46", new Integer(1));
        }
        if (store.get("_45") == null) {
            store.put("_45", new Integer(0));
        }

        if (store.get("_44") == null) {
            store.put("_44", new Integer(0));
            commit = true;
        }

        if (store.get("_43") == null) {
            store.put("_43", "NONE");
            commit = true;
        }

        if (store.get("_42") == null) {
            store.put("_42", new byte[0]);
            commit = true;
        }

        if (store.get("_41") == null) {
            // Written once, the first time the key is missing, so it keeps the time of that first
            // initialization.
            store.put("_41", new Long(System.currentTimeMillis()));
            commit = true;
        }

        if (store.get("_2") == null) {
            // 30 * 1000 = 30000, stored as a Long rather than an Integer.
            store.put("_2", new Long(30 * 1000));
            commit = true;
        }

        if (store.get("_3") == null) {
            store.put("_3", new Integer(100));
            commit = true;
        }
        if (store.get("_6") == null) {
            store.put("_6", new Integer(12));
            commit = true;
        }

        if (store.get("_39") == null) {
            store.put("_39", new Hashtable(5));
            commit = true;
        }

        if (store.get("_40") == null) {
            store.put("_40", new Hashtable(5));
            commit = true;
        }

        if (store.get("_36") == null) {
            store.put("_36", new Integer(5));
            commit = true;
        }

        if (store.get("_23") == null) {
            // default is 1
            store.put("_23", new Integer(1));
            commit = true;
        }

        if (store.get("_28") == null) {
            // default is -- empty string
            store.put("_28", "");
            commit = true;
        }

        if (store.get("_18") == null) {
            // default is 3
            store.put("_18", new Integer(3));
            commit = true;
        }

        if (store.get("_29") == null) {
            // default is 1
            store.put("_29", new Integer(1));
            commit = true;
        }

        if (store.get("_31") == null) {
            store.put("_31", new Integer(1));
            commit = true;
        }

        if (store.get("_32") == null) {
            store.put("_32", new Integer(1));
            commit = true;
        }

        if (store.get("_34") == null) {
            int quirks = 1;
            // Yields 2 in alternate mode and 1 otherwise; adding this key does not set the commit
            // flag.
            if (App.getInstance().isAlternateMode()) {
                quirks = 2;
            }

            store.put("_34", new Integer(quirks));
        }

        if (store.get("_35") == null) {
            store.put("_35", new Integer(300));
            commit = true;
        }

        if (store.get("_33") == null) {
            // 15 * 60 = 900.
            store.put("_33", new Integer(15 * 60));
            commit = true;
        }

        if (store.get("_37") == null) {
            store.put("_37", new Integer(15));
            commit = true;
        }

        // The puts above only change the store in memory; schedule is the step that requests a
        // write.
        if (commit) {
            store.schedule();
        }
    }
}
