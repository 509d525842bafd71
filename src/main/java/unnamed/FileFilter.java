package unnamed;

import java.util.Hashtable;

/**
 * A name pattern ('*' any run, '?' any one character, case ignored) that applies to files, to
 * directories or to both. The list of filters is kept in the settings under "_40".
 */
public class FileFilter {
    private static final String KEY = "_40";

    private final String pattern;
    private final boolean files;
    private final boolean dirs;

    public FileFilter(String pattern, boolean files, boolean dirs) {
        this.pattern = pattern;
        this.files = files;
        this.dirs = dirs;
    }

    public String getName() {
        return pattern;
    }

    public boolean includesFiles() {
        return files;
    }

    public boolean includesDirs() {
        return dirs;
    }

    /**
     * 2 when the node is subject to the filter and its name matches, 1 when it is subject and
     * does not match (hidden), 0 when the filter does not apply to that kind of node.
     */
    public int classify(FileNode node) {
        // Whether the node is directory-like decides which flag applies.
        boolean subject = node.isDirectoryLike() ? dirs : files;
        if (!subject) {
            return 0;
        }
        String name = node.getEntryName();
        // A trailing '/' is dropped, so the pattern "src" matches the entry "src/".
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        // Both sides are lower-cased, so "A*.TXT" matches "a1.txt".
        return matches(pattern.toLowerCase(), 0, name.toLowerCase(), 0) ? 2 : 1;
    }

    private static boolean matches(String p, int pi, String s, int si) {
        while (pi < p.length()) {
            char c = p.charAt(pi);
            if (c == '*') {
                // k runs up to s.length(), so '*' can also match an empty run at the end of the
                // name.
                for (int k = si; k <= s.length(); k++) {
                    if (matches(p, pi + 1, s, k)) {
                        return true;
                    }
                }
                return false;
            }
            if (si >= s.length() || (c != '?' && c != s.charAt(si))) {
                return false;
            }
            pi++;
            si++;
        }
        // The pattern is used up, so the match holds only if the name is used up too.
        return si == s.length();
    }

    public boolean equals(Object o) {
        // Only the pattern counts, and its case matters here. Two filters that differ only in
        // their flags are equal.
        return (o instanceof FileFilter) && ((FileFilter) o).pattern.equals(pattern);
    }

    public int hashCode() {
        return pattern.hashCode();
    }

    public String toString() {
        return pattern;
    }

    /**
     * The stored filters in their saved order.
     */
    public static FileFilter[] getAll() {
        // Stored as a table keyed "0", "1", and so on. Each entry is a table of pattern, files and
        // dirs, with the flags stored as "1" or "0".
        Hashtable all = (Hashtable) AppContext.get(KEY);
        if (all == null) {
            return new FileFilter[0];
        }
        FileFilter[] result = new FileFilter[all.size()];
        for (int i = 0; i < result.length; i++) {
            // The keys are expected to run consecutively from "0" to size-1.
            Hashtable f = (Hashtable) all.get(String.valueOf(i));
            result[i] = new FileFilter((String) f.get("pattern"), "1".equals(f.get("files")), "1".equals(f.get("dirs")));
        }
        return result;
    }

    /**
     * Replaces the stored list and writes the settings.
     */
    public static void setAllFilters(FileFilter[] filters) {
        Hashtable all = new Hashtable();
        for (int i = 0; i < filters.length; i++) {
            Hashtable f = new Hashtable();
            f.put("pattern", filters[i].pattern);
            f.put("files", filters[i].files ? "1" : "0");
            f.put("dirs", filters[i].dirs ? "1" : "0");
            all.put(String.valueOf(i), f);
        }
        AppContext.put(KEY, all);
        // Flushing writes the settings store at once.
        AppContext.getStore().flush();
    }
}
