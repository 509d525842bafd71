package theme;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Theme resource file: a list of named themes, each a table of "Name.key" to value strings. The
 * file is a DataInputStream of: theme count, then per theme its name (UTF), entry count and the
 * entries as UTF key and UTF value.
 */
public class ThemeFile {

    private final String[] names;
    private final Hashtable themes = new Hashtable();

    private ThemeFile(DataInputStream in) throws IOException {
        // The theme count and each entry count are 32-bit ints written by
        // DataOutputStream.writeInt, and the strings are modified UTF-8 with a 2-byte length
        // prefix.
        int count = in.readInt();
        names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = in.readUTF();
            Hashtable table = new Hashtable();
            int entries = in.readInt();
            for (int j = 0; j < entries; j++) {
                String key = in.readUTF();
                // A later duplicate key in the same theme replaces the earlier value.
                table.put(key, in.readUTF());
            }
            // A repeated theme name replaces the earlier table here but stays twice in names.
            themes.put(names[i], table);
        }
    }

    /**
     * Reads the resource; throws IOException when it is absent or broken.
     */
    public static ThemeFile open(String resource) throws IOException {
        InputStream is = ThemeFile.class.getResourceAsStream(resource);
        if (is == null) {
            throw new IOException("Resource not found: " + resource);
        }
        try {
            return new ThemeFile(new DataInputStream(is));
        } finally {
            // Closes the stream whether parsing succeeded or threw.
            is.close();
        }
    }

    public String[] getNames() {
        return names;
    }

    public Hashtable getTheme(String name) {
        return (Hashtable) themes.get(name);
    }
}
