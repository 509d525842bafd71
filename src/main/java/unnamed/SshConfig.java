/*
 * Collects SSH negotiation settings as a string table built from a preference node: fixed defaults
 * first, then compression and cipher lists derived from the preferences. It also holds host keys,
 * starting with one loaded from the application key store. getProperty reads the table, and the
 * host key list is guarded by its own lock.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Represents the SSH session configuration.
 * <p/>
 * A <code>SshConfig</code> object is used for customizing
 * an SSH session's encryption properties.
 */
public class SshConfig {

    /**
     * Maps setting names to comma-separated algorithm lists or plain values; Hashtable.get yields
     * null for a name never put.
     */
    private Hashtable properties = new Hashtable();
    /**
     * Host keys without duplicates as judged by ObjectList.contains; every access here
     * synchronizes on this list.
     */
    private ObjectList hostKeys = new ObjectList();

    private KnownHosts knownHosts = null;
    private static final Logger log = Logger.getLogger(SshConfig.class);
    private ConfigNode prefs = null;

    public SshConfig(LoginInfo account, ConfigNode prefs, KnownHosts knownHosts) {
        this.prefs = prefs;
        this.knownHosts = knownHosts;

        // Defaults go in first so the preference-driven entries below replace them.
        setDefaults();

        // Every preference looked up here must return a non-null value, since equals is called on
        // the result.
        if (prefs.get(ConfigNode.COMPRESSION).equals("1")) {
            properties.put("compression.s2c", "zlib@openssh.com,zlib,none");
            properties.put("compression.c2s", "zlib@openssh.com,zlib,none");
        } else {
            properties.put("compression.s2c", "none");
            properties.put("compression.c2s", "none");
        }

        // Enabled ciphers are listed in counter mode first and then in CBC mode, each pass in the
        // order AES-128, AES-192, AES-256, Blowfish, triple DES. Example: with only AES-128 and
        // triple DES enabled, the list is aes128-ctr,3des-ctr,aes128-cbc,3des-cbc; with none
        // enabled it stays empty.
        String cipherStr = "";
        if (prefs.get(ConfigNode.AES128).equals("1")) {
            // A comma is added only once the list already holds an entry.
            if (cipherStr.length() > 0) {
                cipherStr += ",";
            }
            cipherStr += "aes128-ctr";
        }

        if (prefs.get(ConfigNode.AES192).equals("1")) {
            if (cipherStr.length() > 0) {
                cipherStr += ",";
            }
            cipherStr += "aes192-ctr";
        }

        if (prefs.get(ConfigNode.AES256).equals("1")) {
            if (cipherStr.length() > 0) {
                cipherStr += ",";
            }
            cipherStr += "aes256-ctr";
        }

        if (prefs.get(ConfigNode.BLOWFISH).equals("1")) {
            if (cipherStr.length() > 0) {
                cipherStr += ",";
            }
            cipherStr += "blowfish-ctr";
        }

        if (prefs.get(ConfigNode.TRIPLE_DES).equals("1")) {
            if (cipherStr.length() > 0) {
                cipherStr += ",";
            }
            cipherStr += "3des-ctr";
        }


        if (prefs.get(ConfigNode.AES128).equals("1")) {
            if (cipherStr.length() > 0) {
                cipherStr += ",";
            }
            cipherStr += "aes128-cbc";
        }

        if (prefs.get(ConfigNode.AES192).equals("1")) {
            if (cipherStr.length() > 0) {
                cipherStr += ",";
            }
            cipherStr += "aes192-cbc";
        }

        if (prefs.get(ConfigNode.AES256).equals("1")) {
            if (cipherStr.length() > 0) {
                cipherStr += ",";
            }
            cipherStr += "aes256-cbc";
        }

        if (prefs.get(ConfigNode.BLOWFISH).equals("1")) {
            if (cipherStr.length() > 0) {
                cipherStr += ",";
            }
            cipherStr += "blowfish-cbc";
        }

        if (prefs.get(ConfigNode.TRIPLE_DES).equals("1")) {
            if (cipherStr.length() > 0) {
                cipherStr += ",";
            }
            cipherStr += "3des-cbc";
        }

        // Both directions get the same list.
        properties.put("cipher.s2c", cipherStr);
        properties.put("cipher.c2s", cipherStr);


        HostKeyRepository service = (HostKeyRepository) AppContext.app.getKeyStore();

        // A key returned by the key store for these preferences becomes the first host key; a null
        // result adds none.
        SshKey hostKey = service.loadIdentity(prefs);
        if (hostKey != null) {
            addHostKey(hostKey);
        }

    }

    private void setDefaults() {
        properties.put("kex", "diffie-hellman-group1-sha1,diffie-hellman-group-exchange-sha1");
        properties.put("server_host_key", "ssh-rsa,ssh-dss");
        properties.put("mac.s2c", "hmac-md5,hmac-md5-96,hmac-sha1,hmac-sha1-96");
        properties.put("mac.c2s", "hmac-md5,hmac-md5-96,hmac-sha1,hmac-sha1-96");
        properties.put("compression.s2c", "none");
        properties.put("compression.c2s", "none");
        properties.put("lang.s2c", "");
        properties.put("lang.c2s", "");
        properties.put("compression_level", "6");
        properties.put("StrictHostKeyChecking", "ask");
        properties.put("HashKnownHosts", "no");
    }

    public KnownHosts getKnownHosts() {
        return knownHosts;
    }

    /**
     * Adds a host key.
     *
     * @param hostKey the host key
     */
    public void addHostKey(SshKey hostKey) {
        synchronized (hostKeys) {
            // A key already in the list is not added again.
            if (!hostKeys.contains(hostKey)) {
                hostKeys.add(hostKey);
            }
        }
    }

    /**
     * Retrieves the list of valid host keys for the session.
     *
     * @return the list of host keys
     */
    public SshKey[] getHostKeys() {
        // The list is copied while locked, so the returned array is a snapshot unaffected by later
        // additions.
        SshKey[] a;
        synchronized (hostKeys) {
            a = new SshKey[hostKeys.size()];
            hostKeys.toArray(a);
        }
        return a;
    }

    String getProperty(String key) {
        return (String) properties.get(key);
    }
}
