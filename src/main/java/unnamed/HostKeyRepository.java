/*
 * Stores SSH private keys and the known-hosts data in a RecordStore, each private key as a blob
 * under its own name and the known-hosts bytes under one reserved record name. Host-key operations
 * go through a KnownHosts object that is created lazily from this repository. Importing reads a
 * key file, chooses the encrypted or plain parser, asks for a name and stores the result. Deleting
 * a key first resets every bookmark that still refers to it.
 */
package unnamed;

public class HostKeyRepository implements KeyStore {
    private static final Logger log = Logger.getLogger(HostKeyRepository.class);

    public static String seedText = "sshstuff2342";

    private RecordStore store = null;

    /**
     * Built on first use by getHostKeys; setKnownHosts(String) clears it so that the next call
     * rebuilds it from the new data.
     */
    private KnownHosts hostKeys = null;

    public HostKeyRepository(RecordStore store) {
        this.store = store;
    }

    public KnownHosts getHostKeys() {
        if (hostKeys == null) {
            hostKeys = new KnownHosts(this);
        }
        return hostKeys;
    }

    /**
     * Every non-null store key is listed except the two reserved records, so only private-key
     * names remain, sorted.
     */
    public String[] listKeyNames() {
        String[] tmp = this.store.keys();
        ObjectList dst = new ObjectList(10);
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i] == null) {
                continue;
            }
            if (tmp[i].equals("known_hosts2354561")) {
                continue;
            }
            if (tmp[i].equals("randombuffer_23414236")) {
                continue;
            }
            dst.add(tmp[i]);
        }

        String[] keys = new String[dst.size()];
        dst.toArray(keys);
        ByteCodec.sort(keys);
        return keys;
    }

    public void storeKey(String name, SshKey key) throws CodedException2 {
        try {
            // a null key removes the entry
            if (key == null) {
                // Storing null under the name is how an entry is removed; the flush makes the
                // removal persist at once.
                store.put(name, null);
                store.flush();
                return;
            }

            byte[] blob = key.toBlob(name);
            store.put(name, blob);
            store.flush();
        } catch (Exception exc) {
            // Serialization and store failures alike surface as code 76.
            throw new CodedException2(76, "key write failed", exc);
        }
    }

    public SshKey loadKey(String keyName) throws CodedException2 {
        byte[] fileContent = (byte[]) store.get(keyName);

        // A missing record is reported as an error rather than by returning null.
        if (fileContent == null) {
            throw new CodedException2(76, "No such key: "
                    + keyName);
        }
        try {
            return SshKey.fromBlob(fileContent);
        } catch (Exception exc) {
            throw new CodedException2(76, "key load failed", exc);
        }
    }

    public String removeHostKey(int elementIndex, LoginInfo info)
            throws CodedException2 {
        // Returns message 26 when the user declines and null after a removal; any failure,
        // including the code-137 load error raised inside, is wrapped again as code 137.
        ByteCodec codec;
        KnownHosts keys;

        try {
            codec = new ByteCodec();

            try {
                keys = getHostKeys();
            } catch (Exception ex) {
                log.error("Failed to load host keys.", ex);
                throw new CodedException2(137,
                        "Failed to load host keys.", ex);
            }

            // elementIndex is a position in the array returned by getEntries.
            SshPublicKey key = keys.getEntries()[elementIndex];

            String fingerprint;
            fingerprint = codec.toDisplayString(key.getKeyData());

            String ans = info.askChoice(
                    Messages.getMessage(18),
                    (Messages.getMessage(138)) + "\n"
                            + fingerprint, new String[] { "Ok", "Cancel" }, -1);

            if (!ans.equals("Ok")) {
                return (Messages.getMessage(26));
            }

            // The entry is matched by host name, key type and key data together.
            getHostKeys().remove(key.getName(), key.getTypeName(),
                    key.getKeyData());

            return null;
        } catch (Exception exc) {
            throw new CodedException2(137, exc);
        }
    }

    public String[] listKeys() {
        String[] tmp = listKeyNames();
        // Never returns null: a missing list becomes an empty array.
        if (tmp != null) {
            ByteCodec.sort(tmp);
        }
        if (tmp == null) {
            tmp = new String[0];
        }
        return tmp;
    }

    public String[] listHostNames() throws CodedException2 {
        SshPublicKey[] keys = getHostKeys().getEntries();
        if (keys == null) {
            keys = new SshPublicKey[0];
        }
        String[] hosts = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            hosts[i] = keys[i].getName();
        }
        return hosts;
    }

    public byte[] getKnownHosts() {
        // A missing record reads as an empty array, never null.
        byte[] knownHosts = (byte[]) this.store
                .get("known_hosts2354561");
        if (knownHosts == null) {
            knownHosts = new byte[0];
        }
        return knownHosts;
    }

    public void setKnownHosts(byte[] hosts) {
        // Null is stored as an empty array, and the flush persists it at once; this overload
        // leaves the cached KnownHosts in place.
        if (hosts == null) {
            hosts = new byte[0];
        }
        this.store.put("known_hosts2354561", hosts);
        this.store.flush();

        if (log.isDebugEnabled()) {
            log.debug("known hosts stored");
        }
    }

    /**
     * Known hosts text as a profile keeps it.
     */
    public void setKnownHosts(String hosts) {
        setKnownHosts(hosts == null ? null : ByteCodec.encode(hosts));
        // Only this overload drops the cache, so the next getHostKeys call reads the newly stored
        // text.
        this.hostKeys = null;
    }

    /**
     * Returns null when there is no config, no identity entry, an empty name or "NONE", and also
     * when loading fails; a load failure is logged, not thrown.
     */
    public SshKey loadIdentity(ConfigNode cfg) {
        if (cfg == null || cfg.get(ConfigNode.IDENTITY_KEY) == null) {
            if (log.isDebugEnabled()) {
                log.debug("no key available");
            }
            return null;
        }

        String name = cfg.get(ConfigNode.IDENTITY_KEY);
        if (log.isDebugEnabled()) {
            log.debug("private key: " + name);
        }
        if (name == null || name.length() <= 0 || name.equals("NONE")) {
            return null;
        } else {
            try {
                if (log.isDebugEnabled()) {
                    log.debug("setting identity: " + name);
                }

                SshKey key = loadKey(name);

                if (log.isDebugEnabled()) {
                    log.debug("identity loaded");
                }

                return key;
            } catch (Exception exc) {
                log.error("failed to get private key. ", exc);
            }
        }
        return null;
    }

    public String importKey(FileNode file, LoginInfo loginInfo)
            throws CodedException2 {
        try {
            if (log.isDebugEnabled()) {
                log.debug("import target: "
                        + file.toString());
            }

            byte[] blob = ByteCodec.readFile(file.getFileSystem(), file
                    .toString(), 20 * 1024, loginInfo);

            // The raw bytes decide the parser; any failure on either path is rethrown as code 29.
            if (EncryptedKeyFile.isFormat(blob)) {
                return importEncryptedKey(file, blob, loginInfo);
            } else {
                return importPlainKey(file, blob, loginInfo);
            }
        } catch (Exception e) {
            throw new CodedException2(29, e);
        }
    }

    private String importEncryptedKey(FileNode file, byte[] blob, LoginInfo info)
            throws CodedException2 {
        final EncryptedKeyFile f = new EncryptedKeyFile(blob);
        String decryptPass;

        f.parse();

        // An unencrypted file is decrypted with this empty passphrase.
        decryptPass = "";

        if (f.isEncrypted()) {
            decryptPass = info.askConfirm(Messages.getMessage(153),
                    Messages.getMessage(155), true, "");

            // A null passphrase means the user cancelled, and the import stops with "Cancel".
            if (decryptPass == null) {
                throw new CodedException2(76, "Cancel");
            }

            if (!f.checkPassword(decryptPass)) {
                throw new CodedException2(76, "Invalid pass!");

            }
        }
        SshKey key;
        // A file type of "ssh-rsa" gives type code 0; any other type gives 2.
        key = new SshKey(f.getType().equals("ssh-rsa") ? 0
                : 2);

        // The name is asked for before decryption, so declining it leaves nothing decrypted or
        // stored.
        String keyName = promptKeyName(file, info);
        key.setName(keyName);

        f.decryptInto(decryptPass, key);

        // The comment comes from the type code: 2 gives "ssh-dss", any other code "ssh-rsa".
        String type = key.getType() == 2 ? "ssh-dss"
                : "ssh-rsa";
        key.setComment(type == null ? "" : type);

        // saves key
        storeKey(keyName, key);
        return Messages.getMessage(28) + " " + keyName;
    }

    private String importPlainKey(FileNode file, byte[] blob, LoginInfo info)
            throws CodedException2 {
        try {
            SshKey r = SshKey.fromPem(file.getEntryName(), blob,
                    info);
            String keyName = promptKeyName(file, info);
            r.setName(keyName);

            String type = r.getType() == 2 ? "ssh-dss"
                    : "ssh-rsa";
            r.setComment(type == null ? "" : type);

            storeKey(keyName, r);
            return Messages.getMessage(28) + " "
                    + r.getName();
        } catch (Exception e) {
            throw new CodedException2(29, e);
        }
    }

    private String promptKeyName(FileNode file, LoginInfo info)
            throws CodedException2 {
        // The file's entry name is offered as the default, or "mykey" when it is null.
        String suggested = file.getEntryName();

        String input = info.askConfirm("Name", "Enter key name: ", false,
                suggested == null ? "mykey" : suggested);

        if (input == null) {
            throw new CodedException2(26);
        }

        input = input.trim();

        if (input == null) {
            throw new CodedException2(26);
        }

        // An answer that is blank after trimming fails with code 52, while cancelling fails with
        // code 26.
        if (input.length() == 0) {
            throw new CodedException2(52);
        }

        // "NONE" is reserved: loadIdentity and deleteKey use it to mean that no key is set.
        if (input.equals("NONE")) {
            throw new CodedException2(76,
                    "Illegal name: NONE");
        }

        // check if not overwriting existing key
        String[] keys = listKeyNames();

        // An existing key with the same name is overwritten only after the user confirms;
        // declining fails with code 26.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(input)) {
                String ans = info.askChoice("Confirm",
                        "A key named '"
                                + input + "' already exists.  Overwrite?",
                        new String[] { "Ok", "Cancel" },
                        -1);
                if (!ans.equals("Ok")) {
                    throw new CodedException2(26);
                }

                break;
            }
        }
        return input;
    }

    public String deleteKey(String keyName, LoginInfo info)
            throws CodedException2 {
        try {
            String ans = info.askChoice(Messages.getMessage(18),
                    (Messages.getMessage(138)) + keyName, new String[] { "Ok", "Cancel" }, -1);

            if (!ans.equals("Ok")) {
                return Messages.getMessage(26);
            }

            ConfigNode cfg = ConfigNode.findByIdentity(keyName);
            // A key still used by a bookmark needs a second confirmation before it is removed.
            if (cfg != null) {
                // ask whether to remove a key that a bookmark still uses
                ans = info.askChoice(Messages.getMessage(18),
                        "This key is used by the '"
                                + cfg.get(ConfigNode.BOOKMARK_NAME) + "' bookmark.  Remove anyway?",
                        new String[] { "Ok", "Cancel" }, -1);

                if (!ans.equals("Ok")) {
                    throw new CodedException2(26);
                }

                // Each save must stop findByIdentity from returning that bookmark, or the loop
                // never ends; it runs until no bookmark names the key.
                while (cfg != null) {
                    cfg.set(ConfigNode.IDENTITY_KEY, "NONE");
                    ConfigNode.save(cfg);
                    cfg = ConfigNode.findByIdentity(keyName);
                }
            }

            // A null key deletes the record; see storeKey.
            storeKey(keyName, null);
            return null;
        } catch (Exception ex) {
            throw new CodedException2(137, ex);
        }
    }

    /**
     * Returns "" if the host keys cannot be loaded; otherwise it returns the host name on one
     * line, followed by the key fingerprint and the entry's own text.
     */
    public String describeHostKey(int i) {
        KnownHosts keys;
        try {
            keys = getHostKeys();
        } catch (Exception ex) {
            log.error("Failed to load host keys.", ex);
            return "";
        }

        SshPublicKey[] entries = keys.getEntries();

        ByteCodec codec = new ByteCodec();
        StringBuffer buf = new StringBuffer(codec
                .toDisplayString(entries[i].getKeyData()));
        buf.append(entries[i].toString());
        return entries[i].getName() + "\n"
                + buf.toString();
    }
}
