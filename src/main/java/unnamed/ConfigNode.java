package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One typed connection profile: a type and a map of string properties. Bookmarks and proxies are
 * stored by name in the encrypted "bookmarks" store; the last connection of each type is kept
 * there too, as a history entry.
 */
public class ConfigNode implements TreeNode {

    // types (persisted, values fixed)
    public static final Byte LOCAL = new Byte((byte) 0);
    /**
     * Aliases are the same Byte object as their original. Distinct constants still differ by
     * value, which is persisted as the "#type" field.
     */
    public static final Byte TYPE_LOCAL = LOCAL;
    public static final Byte LOCAL_TYPE = LOCAL;
    public static final Byte DEFAULT_TYPE = LOCAL;
    public static final Byte FTP = new Byte((byte) 1);
    public static final Byte TYPE_FTP = FTP;
    public static final Byte SFTP = new Byte((byte) 2);
    public static final Byte TYPE_SFTP = SFTP;
    public static final Byte TYPE_SSH = new Byte((byte) 3);
    public static final Byte SSH_KEY = TYPE_SSH;
    public static final Byte SMB = new Byte((byte) 4);
    public static final Byte WEBDAV = new Byte((byte) 5);
    public static final Byte TYPE_WEBDAV = WEBDAV;
    public static final Byte HTTP = WEBDAV;
    public static final Byte NATIVE = new Byte((byte) 6);
    public static final Byte CLOUD = new Byte((byte) 7);
    public static final Byte DISK = new Byte((byte) 8);
    public static final Byte USB = new Byte((byte) 9);
    public static final Byte PROXY_HTTP = new Byte((byte) 10);
    public static final Byte TYPE_HTTP_PROXY = PROXY_HTTP;
    public static final Byte PROXY_HTTPS = new Byte((byte) 11);
    public static final Byte TYPE_HTTPS_PROXY = PROXY_HTTPS;
    public static final Byte HTTPS = PROXY_HTTPS;
    public static final Byte PROXY_SOCKS4A = new Byte((byte) 12);
    public static final Byte TYPE_SOCKS4 = PROXY_SOCKS4A;
    public static final Byte SOCKS4A = PROXY_SOCKS4A;
    public static final Byte PROXY_SOCKS5 = new Byte((byte) 13);
    public static final Byte TYPE_SOCKS5 = PROXY_SOCKS5;
    public static final Byte SOCKS5 = PROXY_SOCKS5;
    public static final Byte PROXY_SSH = new Byte((byte) 14);
    public static final Byte SSH_GATE = PROXY_SSH;
    public static final Byte TYPE_TLS_PROXY = PROXY_SSH;
    public static final Byte TYPE_DIRECT = new Byte((byte) 15);

    // licence features
    public static final Byte FEATURE_SSH = new Byte((byte) 16);
    public static final Byte FEATURE_SSL = new Byte((byte) 17);
    public static final Byte FEATURE_SSL_ALT = new Byte((byte) 18);

    /**
     * Indexed by type value; entries 16 to 18 name the licence features.
     */
    private static final String[] TYPE_NAMES = {"Local", "FTP", "SFTP", "SSH", "SMB", "WebDAV", "Native",
        "Cloud", "Disk", "USB", "HTTP Proxy", "HTTPS Proxy", "SOCKS4A", "SOCKS5", "SSH Gate", "Direct",
        "SSH", "SSL", "SSL2"};

    // property keys (persisted, values fixed)
    public static final String NAME = "name";
    public static final String BOOKMARK_NAME = NAME;
    /**
     * Same key as HOST, so setting either changes both.
     */
    public static final String ADDRESS = "host"; // the server shown in the copy prompt: the host
    public static final String SERVER_NAME = ADDRESS;
    public static final String LABEL = "label";
    public static final String HOST = "host";
    public static final String HOST_KEY = HOST;
    public static final String PORT = "port";
    public static final String PORT_KEY = PORT;
    public static final String USER = "user";
    public static final String USER_KEY = USER;
    public static final String PASSWORD = "password";
    public static final String PASSWORD_KEY = PASSWORD;
    public static final String BASE_DIR = "basedir";
    public static final String KEY_BASEDIR = BASE_DIR;
    public static final String ROOT_DIR = BASE_DIR;
    public static final String ROOT_PATH = BASE_DIR;
    public static final String DEFAULT_FILTER = "filter";
    public static final String DEFAULT_DIR = DEFAULT_FILTER;
    public static final String PRIVATE_KEY = "identity";
    public static final String IDENTITY_KEY = PRIVATE_KEY;
    public static final String KNOWN_HOSTS = "knownhosts";
    public static final String SSL = "ssl";
    public static final String CCC = "ccc";
    public static final String FTP_COMPRESSION = "ftpcompression";
    public static final String LIST_TYPE = "listtype";
    public static final String SHARE = "share";
    public static final String DOMAIN = "domain";
    public static final String COMPRESSION = "compression";
    public static final String ENCODING = "encoding";
    public static final String USE_TLS = "tls";
    public static final String USE_SSL = USE_TLS;
    public static final String HTTP_COMPRESSION = "httpcompression";
    public static final String PATH_SUFFIX = "pathsuffix";
    public static final String TUNNEL = "tunnel";
    public static final String AES128 = "aes128";
    public static final String AES192 = "aes192";
    public static final String AES256 = "aes256";
    public static final String BLOWFISH = "blowfish";
    public static final String TRIPLE_DES = "3des";
    public static final String PROXY = "proxy";

    /** groups: bookmarks, history (last connection per type) and proxies */
    private static final int GROUP_BOOKMARKS = 0;
    /**
     * loadAll(int) treats any number other than 2 or 4 as the bookmarks.
     */
    private static final int GROUP_HISTORY = 2;
    private static final int GROUP_PROXIES = 4;

    private static final String TYPE_FIELD = "#type";
    private static final String USED_FIELD = "#used";
    private static final String HISTORY_PREFIX = "#history";

    /** the "bookmarks" store; taken from the application on first use */
    static RecordStore store = null;

    /** store key to node, filled by loadAll */
    private static final Hashtable cache = new Hashtable();

    /** type to the node last activated for it */
    private static final Hashtable active = new Hashtable();

    private final Byte type;
    private final Hashtable properties = new Hashtable();
    private long lastUsed = 0;
    private Object icon = null;
    private boolean selected = false;
    private boolean marked = false;

    /**
     * Every key that is read as a flag or a choice gets its default, so reads never see null.
     */
    public ConfigNode(Byte type) {
        this.type = type;
        // These defaults keep the length() calls in isEnabled and toString from meeting null,
        // unless set removes the key.
        String[] empty = {NAME, ADDRESS, LABEL, HOST, USER, PASSWORD, BASE_DIR, SHARE, DOMAIN, PATH_SUFFIX};
        for (int i = 0; i < empty.length; i++) {
            properties.put(empty[i], "");
        }
        String[] off = {SSL, CCC, FTP_COMPRESSION, COMPRESSION, USE_TLS, HTTP_COMPRESSION, TUNNEL};
        for (int i = 0; i < off.length; i++) {
            properties.put(off[i], "0");
        }
        String[] on = {AES128, AES192, AES256, BLOWFISH, TRIPLE_DES};
        for (int i = 0; i < on.length; i++) {
            properties.put(on[i], "1");
        }
        properties.put(PRIVATE_KEY, "NONE");
        properties.put(KNOWN_HOSTS, "NONE");
        properties.put(PROXY, "NONE");
        properties.put(DEFAULT_FILTER, "NONE");
        properties.put(ENCODING, "0");
        properties.put(LIST_TYPE, "0");
        // Types without a standard port get "", which getPort turns into 0.
        properties.put(PORT, defaultPort(type));
    }

    private static String defaultPort(Byte type) {
        switch (type.byteValue()) {
            case 1:
                return "21";
            case 2:
            case 3:
            case 14:
                return "22";
            case 4:
                return "445";
            case 5:
            case 10:
                return "80";
            case 11:
                return "443";
            case 12:
            case 13:
                return "1080";
            default:
                return "";
        }
    }

    // names

    public static String typeName(Byte type) {
        int t = type.byteValue();
        // Negative or unknown values give "Unknown".
        return t >= 0 && t < TYPE_NAMES.length ? TYPE_NAMES[t] : "Unknown";
    }

    // store

    private static RecordStore store() {
        if (store == null) {
            store = AppContext.app.getCacheStore();
        }
        return store;
    }

    private static boolean isProxyType(Byte type) {
        int t = type.byteValue();
        // Types 10 to 14 are the proxies.
        return t >= 10 && t <= 14;
    }

    private int group() {
        // Any nonzero time of last use makes the node history, whatever its type.
        if (lastUsed != 0) {
            return GROUP_HISTORY;
        }
        return isProxyType(type) ? GROUP_PROXIES : GROUP_BOOKMARKS;
    }

    /**
     * History entries are kept one per type; the others by name.
     */
    private String storeKey() {
        if (group() == GROUP_HISTORY) {
            // For example, SFTP history is stored as "#history2"; saving a newer one replaces it.
            return HISTORY_PREFIX + type.byteValue();
        }
        // Nodes with the same name replace each other in the store.
        return get(NAME);
    }

    private Hashtable toTable() {
        Hashtable t = new Hashtable();
        Enumeration e = properties.keys();
        while (e.hasMoreElements()) {
            Object k = e.nextElement();
            t.put(k, properties.get(k));
        }
        // fromTable expects the type as an Integer and the time as a Long.
        t.put(TYPE_FIELD, new Integer(type.byteValue()));
        t.put(USED_FIELD, new Long(lastUsed));
        return t;
    }

    private static ConfigNode fromTable(Hashtable t) {
        // The constructor's defaults come first, so keys missing from the store keep them.
        // Non-string fields such as "#type" and "#used" are skipped below.
        ConfigNode node = new ConfigNode(new Byte((byte) ((Integer) t.get(TYPE_FIELD)).intValue()));
        Enumeration e = t.keys();
        while (e.hasMoreElements()) {
            String k = (String) e.nextElement();
            Object v = t.get(k);
            if (v instanceof String) {
                node.properties.put(k, v);
            }
        }
        Long used = (Long) t.get(USED_FIELD);
        // An entry without "#used" loads as a bookmark or proxy, not history.
        node.lastUsed = used == null ? 0 : used.longValue();
        return node;
    }

    /**
     * Starts the "bookmarks" store and reads every entry into the cache.
     */
    public static void loadAll() {
        RecordStore s = store();
        try {
            s.start();
        } catch (CodedException2 e) {
            // an unreadable store leaves the address book empty
        }
        synchronized (cache) {
            cache.clear();
            String[] keys = s.keys();
            for (int i = 0; i < keys.length; i++) {
                Object v = s.get(keys[i]);
                // Entries that are not tables are skipped; remove leaves such an entry behind.
                if (v instanceof Hashtable) {
                    cache.put(keys[i], fromTable((Hashtable) v));
                }
            }
        }
    }

    static void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
        // The next store() call fetches the store from the application again.
        store = null;
    }

    /**
     * All nodes of a group (2 history, 4 proxies, others bookmarks).
     */
    public static ConfigNode[] loadAll(int group) {
        Vector found = new Vector();
        synchronized (cache) {
            Enumeration e = cache.elements();
            while (e.hasMoreElements()) {
                ConfigNode node = (ConfigNode) e.nextElement();
                // History and proxies match exactly; any other group number collects the
                // bookmarks.
                if (node.group() == group
                        || (group != GROUP_HISTORY && group != GROUP_PROXIES && node.group() == GROUP_BOOKMARKS)) {
                    found.addElement(node);
                }
            }
        }
        ConfigNode[] result = new ConfigNode[found.size()];
        found.copyInto(result);
        return result;
    }

    public static String[] listNames(int group) {
        ConfigNode[] nodes = loadAll(group);
        String[] names = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            names[i] = nodes[i].getName();
        }
        return names;
    }

    /**
     * Names of the bookmarks.
     */
    public static String[] listNames() {
        return listNames(GROUP_BOOKMARKS);
    }

    /**
     * The bookmark or proxy of that name, or null. The node is the one held in memory: callers
     * copy it before they edit it.
     */
    public static ConfigNode find(String name) {
        // History entries are reached only through findByType.
        if (name == null || name.startsWith(HISTORY_PREFIX)) {
            return null;
        }
        return (ConfigNode) cache.get(name);
    }

    /**
     * The last connection made with that type, or null.
     */
    public static ConfigNode findByType(Byte type) {
        return (ConfigNode) cache.get(HISTORY_PREFIX + type.byteValue());
    }

    /**
     * The first bookmark that logs in with the named private key, or null.
     */
    public static ConfigNode findByIdentity(String keyName) {
        synchronized (cache) {
            Enumeration e = cache.elements();
            while (e.hasMoreElements()) {
                ConfigNode node = (ConfigNode) e.nextElement();
                if (node.group() == GROUP_BOOKMARKS && keyName.equals(node.get(PRIVATE_KEY))) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Stores the node under its name, or as the history entry of its type when it carries a time
     * of last use.
     */
    public static void save(ConfigNode node) {
        String key = node.storeKey();
        synchronized (cache) {
            // A copy is cached, so later edits to the caller's node reach the cache only through
            // another save.
            cache.put(key, node.copy());
        }
        RecordStore s = store();
        s.put(key, node.toTable());
        // Flushed after every write.
        s.flush();
    }

    public static void remove(String name) {
        synchronized (cache) {
            cache.remove(name);
        }
        RecordStore s = store();
        s.put(name, null);
        s.flush();
    }

    /**
     * Makes the node the current one of its type.
     */
    public static void activate(ConfigNode node) {
        // One active node per type; a later call replaces the earlier one.
        active.put(node.type, node);
    }

    /**
     * The profile of the local file system.
     */
    public static ConfigNode getInstance() {
        ConfigNode node = new ConfigNode(LOCAL);
        node.set(NAME, typeName(LOCAL));
        return node;
    }

    // instance

    public String get(String key) {
        return (String) properties.get(key);
    }

    /**
     * A null value removes the property.
     */
    public void set(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public Byte getType() {
        return type;
    }

    public ConfigNode copy() {
        ConfigNode c = new ConfigNode(type);
        // The constructor's defaults are dropped, so keys removed from the original stay removed.
        // selected and marked are not copied.
        c.properties.clear();
        Enumeration e = properties.keys();
        while (e.hasMoreElements()) {
            Object k = e.nextElement();
            c.properties.put(k, properties.get(k));
        }
        c.lastUsed = lastUsed;
        c.icon = icon;
        return c;
    }

    /**
     * The port, or the type's default port when none or no number is set.
     */
    public Integer getPort() {
        String p = get(PORT);
        try {
            // A missing, empty or non-numeric port falls back to the type default: SMB gives 445,
            // Local gives 0.
            return new Integer(Integer.parseInt(p.trim()));
        } catch (Exception e) {
            String d = defaultPort(type);
            return new Integer(d.length() == 0 ? 0 : Integer.parseInt(d));
        }
    }

    /**
     * A profile can be used when it is local or names a host.
     */
    public boolean isEnabled() {
        // The local type needs no host.
        return type.byteValue() == 0 || get(HOST).length() > 0;
    }

    public void setLastUsed(long time) {
        lastUsed = time;
    }

    /**
     * Turns a history entry into a profile that saves as a bookmark.
     */
    public void open() {
        // Clearing the time moves the node out of history, so its store key becomes its name.
        lastUsed = 0;
        set(LABEL, "");
    }

    /**
     * Types without directories to choose: the proxies and the direct link.
     */
    public boolean isNoPath() {
        // Type 15 is the direct link.
        return isProxyType(type) || type.byteValue() == 15;
    }

    /**
     * Types without a base directory: the proxies, the direct link and the terminal.
     */
    public boolean isNoRoot() {
        // Type 3 is the SSH terminal.
        return isNoPath() || type.byteValue() == 3;
    }

    public void setIcon(Object icon) {
        this.icon = icon;
    }

    public String getName() {
        return get(NAME);
    }

    public String getLabel() {
        String label = get(LABEL);
        return label == null || label.length() == 0 ? getName() : label;
    }

    public Object getData() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * The profile as text: type, name, address and base directory where set.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Type: ").append(typeName(type)).append('\n');
        sb.append("Name: ").append(getName()).append('\n');
        if (get(HOST).length() > 0) {
            // getPort supplies the type's default when no port is set.
            sb.append("Host: ").append(get(HOST)).append(':').append(getPort()).append('\n');
        }
        if (get(USER).length() > 0) {
            sb.append("User: ").append(get(USER)).append('\n');
        }
        if (get(BASE_DIR).length() > 0) {
            sb.append("Directory: ").append(get(BASE_DIR)).append('\n');
        }
        return sb.toString();
    }
}
