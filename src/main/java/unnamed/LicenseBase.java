/*
 * Holds application-wide licensing, password and screen state for a concrete app subclass, which
 * supplies product details, stores, ciphers and prompts through the abstract methods. A password
 * is checked by trying to decrypt a stored check value with a key derived from the password and a
 * stored salt. unlock loops on promptPassword until that works or the user gives up, then hands
 * the key to AppContext. Licences are signed blobs checked against an embedded RSA key and a list
 * of key ids, and getDaysRemaining reports either trial days left or a negative status code. The
 * panel methods re-post themselves to the UI dispatch thread and choose among an override panel,
 * the connected session view and a default panel.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;

public abstract class LicenseBase
{
    private SessionState channelState;
    private Component fallbackPanel;
    private ConnectionInfo connectionInfo;
    private Component defaultPanel;
    private boolean connected;
    private boolean overridden;
    /** Held while a task's dialog is the override panel, so a second one waits instead of being dropped. */
    static final Object overrideLock = new Object();
    private String licensee;
    private volatile Timer timer;
    private Logger logger;
    private RandomSource digest;
    private boolean active;
    private boolean valid;
    private KeyStore keyStore;
    /**
     * One-element array that serves both as the busy flag and as the monitor that setBusy and
     * waitWhileBusy synchronize on.
     */
    private final boolean[] waitLock;
    
    public LicenseBase() {
        this.defaultPanel = null;
        this.connected = false;
        this.overridden = false;
        this.licensee = null;
        this.timer = new Timer();
        this.keyStore = null;
        this.waitLock = new boolean[1];
        // A failure to load or install the key is only printed, and construction still completes.
        try {
            final byte[] key = KeyLoader.loadKey();
            KeyLoader.install(key);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public String getDescription() throws CodedException2 {
        return "";
    }
    
    public void onInit() {
    }
    
    public void setBusy(final boolean flag) {
        // Clearing always goes on, since the unsynchronized read may be stale.
        if (this.waitLock[0] != flag || !flag) {
            // When the _54 setting is off, setBusy(true) leaves the flag false, so waitWhileBusy
            // finds nothing to wait for.
            if (AppContext.getBoolean("_54")) {
                synchronized (this.waitLock) {
                    this.waitLock[0] = flag;
                    if (!flag) {
                        this.waitLock.notifyAll();
                    }
                }
            }
            else {
                this.waitLock[0] = false;
            }
        }
    }
    
    public void waitWhileBusy() {
        synchronized (this.waitLock) {
            // Returns at once when not busy; otherwise it blocks until setBusy(false) notifies,
            // and any exception from wait simply ends the wait.
            if (this.waitLock[0]) {
                try {
                    this.waitLock.wait();
                }
                catch (Exception ex) {}
            }
        }
    }
    
    public abstract void showMessage(final String p0);
    
    public abstract String getProductName();
    
    public abstract long[] getKeyIds();
    
    public void setLicensee(final String licensee) {
        this.licensee = licensee;
    }
    
    public String getLicensee() {
        return this.licensee;
    }
    
    public boolean allowsOffline() {
        return false;
    }
    
    public abstract String[] getFeatures();
    
    public boolean hasSshFeature() {
        final String[] features = this.getFeatures();
        if (features != null) {
            for (int i = 0; i < features.length; ++i) {
                if (features[i].equals(ConfigNode.typeName(ConfigNode.FEATURE_SSH))) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean hasSslFeature() {
        // Either of two feature names counts as SSL support; a null feature list counts as no
        // support.
        final String[] features = this.getFeatures();
        if (features != null) {
            for (int i = 0; i < features.length; ++i) {
                if (features[i].equals(ConfigNode.typeName(ConfigNode.FEATURE_SSL))) {
                    return true;
                }
                if (features[i].equals(ConfigNode.typeName(ConfigNode.FEATURE_SSL_ALT))) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public String getAboutText() {
        final StringBuffer buff = new StringBuffer();
        buff.append(this.getProductName());
        buff.append("\n");
        buff.append("Version: ");
        buff.append(this.getVersion());
        buff.append("\n");
        buff.append(this.getLicenseText());
        buff.append("\n\u00a9 Acme Ltd. & Co. KG");
        buff.append("\nhttp://www.acme.example/");
        return buff.toString();
    }
    
    public abstract StreamTransport createView(final LoginInfo p0);
    
    public void storeSecret() {
        final byte[] secret = new byte[32];
        // The digest is cleared before 32 bytes are read from it. The bytes are saved under _52,
        // and a store write is scheduled rather than flushed at once.
        this.getDigest().clear();
        this.getDigest().read(secret);
        AppContext.put("_52", secret);
        AppContext.getStore().schedule();
    }
    
    public void restoreSecret() {
        byte[] data = (byte[])AppContext.get("_52");
        // A missing or empty saved value leaves the digest untouched.
        if (data == null) {
            data = new byte[0];
        }
        if (data.length == 0) {
            return;
        }
        this.getDigest().write(data);
    }
    
    public abstract InputStream wrapStream(final InputStream p0);
    
    public void shutdown() {
        this.resetState();
        // A cancelled java.util.Timer accepts no further tasks, so getTimer returns an unusable
        // timer after shutdown.
        this.timer.cancel();
    }
    
    public Cipher createCipher(final byte[] secret) {
        return new DefaultCipher(secret);
    }
    
    public Timer getTimer() {
        return this.timer;
    }
    
    public void setLogger(final Logger logger) {
        this.logger = logger;
    }
    
    public Logger getLogger() {
        return this.logger;
    }
    
    public void setActive(final boolean active) {
        this.active = active;
    }
    
    public RandomSource getDigest() {
        // Created on first use and reused afterwards.
        if (this.digest == null) {
            this.digest = new DigestRandom();
        }
        return this.digest;
    }
    
    public KeyStore getKeyStore() {
        return this.keyStore;
    }
    
    public void setKeyStore(final KeyStore keyStore) {
        this.keyStore = keyStore;
    }
    
    public abstract RecordStore getPrimaryStore();
    
    public abstract RecordStore getBackupStore();
    
    public abstract RecordStore getCacheStore();
    
    public abstract AbstractFileSystem buildHandle(final ConfigNode p0) throws CodedException2;
    
    public boolean isValid() {
        return this.valid;
    }
    
    public String getLicenseText() {
        return (this.licensee == null) ? "Trial license." : new StringBuffer().append("Licensed to: ").append(this.licensee).toString();
    }
    
    public abstract String getVersion();
    
    public void setValid(final boolean valid) {
        this.valid = valid;
    }
    
    public void resetState() {
        SshTunnelChannel.reset();
    }
    
    public InputStream openResource(final Object name) {
        InputStream resource = null;
        try {
            String path = name.toString();
            // A leading slash makes Class.getResourceAsStream resolve the name from the classpath
            // root rather than from this class's package. A logger must be set first. The result
            // is null when the resource is not found or access fails.
            if (!path.startsWith("/")) {
                path = new StringBuffer().append("/").append(path).toString();
            }
            if (this.logger.isEnabled()) {
                this.logger.debug(new StringBuffer().append("load resource: ").append(path).toString());
            }
            resource = LicenseBase.class.getResourceAsStream(path);
        }
        catch (Exception exc) {
            this.logger.error(new StringBuffer().append("failed to access resource: ").append(name).toString(), exc);
        }
        return resource;
    }
    
    public Component getActivePanel() {
        // Precedence: an override panel wins, then the session view while connected, then the
        // default panel.
        if (this.overridden) {
            return this.fallbackPanel;
        }
        if (this.connected) {
            return (this.channelState == null) ? null : this.channelState.getView();
        }
        return this.defaultPanel;
    }
    
    public void deactivate() {
        // Off the dispatch thread the call is re-posted and returns at once, so panel state
        // changes only on the dispatch thread; connect and the panel setters use the same pattern.
        if (!App.getInstance().isDispatchThread()) {
            App.getInstance().invokeLater(new DeactivateTask(this));
            return;
        }
        if (!this.connected) {
            return;
        }
        this.connected = false;
        // The default panel's images are cleared and the session state dropped; the default panel
        // is shown again unless an override is up.
        this.defaultPanel.setPrimaryImage((Image)null);
        this.defaultPanel.setSecondaryImage((Image)null);
        this.channelState = null;
        if (!this.overridden) {
            this.showPanel(this.defaultPanel);
        }
    }
    
    public abstract void setStatus(final String p0);
    
    public SessionState getSessionState() {
        return this.channelState;
    }
    
    public boolean isConnected() {
        return this.connected;
    }
    
    public void connect(final LoginInfo info, final SessionState state) {
        if (!App.getInstance().isDispatchThread()) {
            App.getInstance().invokeLater(new ActivateWithStateTask(this, info, state));
            return;
        }
        // The login info is stored even when already connected, but a repeated connect keeps the
        // existing session state.
        this.connectionInfo = (ConnectionInfo)info;
        if (this.connected) {
            return;
        }
        this.connected = true;
        this.channelState = state;
        if (!this.overridden) {
            // While an override panel is showing, the session view is only recorded; it appears
            // once clearOverridePanel runs.
            this.showPanel(this.channelState.getView());
        }
    }
    
    public void setOverridePanel(final Component screen) {
        if (!App.getInstance().isDispatchThread()) {
            App.getInstance().invokeLater(new SetPanelTask(this, screen));
            return;
        }
        // Only one override at a time: a call while one is active is ignored, and its screen is
        // never shown.
        if (this.overridden) {
            return;
        }
        this.fallbackPanel = screen;
        this.overridden = true;
        this.showPanel(screen);
    }
    
    public void clearOverridePanel() {
        if (!App.getInstance().isDispatchThread()) {
            App.getInstance().invokeLater(new ClearPanelTask(this));
            return;
        }
        if (!this.overridden) {
            return;
        }
        this.overridden = false;
        this.fallbackPanel = null;
        // Falls back to the session view when connected, otherwise to the default panel if one was
        // set.
        if (this.connected) {
            this.showPanel(this.channelState.getView());
        }
        else if (this.defaultPanel != null) {
            this.showPanel(this.defaultPanel);
        }
    }
    
    public void setDefaultPanel(final Component panel) {
        if (!App.getInstance().isDispatchThread()) {
            App.getInstance().invokeLater(new SetDefaultTask(this, panel));
            return;
        }
        // A null panel keeps the previous default, and showPanel ignores the null, so nothing new
        // is shown.
        if (panel != null) {
            this.defaultPanel = panel;
        }
        if (!this.connected && !this.overridden) {
            this.showPanel(panel);
        }
    }
    
    private void showPanel(final Component panel) {
        if (panel == null) {
            return;
        }
        // Auth dialogs are shown through showNow, all other components through display.
        if (panel instanceof AuthDialog) ((AuthDialog) panel).showNow(); else
        panel.display();
    }
    
    public void changePassword(final String newPasswd) throws CodedException2 {
        try {
            // The stored salt is reused, so only the pass data and the store ciphers change. Any
            // exception surfaces as code 76, with the cause dropped.
            final byte[] salt = (byte[])AppContext.get("_30");
            final byte[] key = this.deriveKey(newPasswd, salt);
            final byte[] passData = this.encryptPassData(key);
            AppContext.put("_27", passData);
            AppContext.getStore().flush();
            // The cache and primary stores are rebound to ciphers from the new key only after the
            // new pass data is flushed.
            AppContext.app.getCacheStore().bindTransform(AppContext.app.createCipher(key));
            AppContext.app.getPrimaryStore().bindTransform(AppContext.app.createCipher(key));
        }
        catch (Exception exc) {
            throw new CodedException2(76, "pass change failed!");
        }
    }
    
    public abstract String promptPassword(final int p0) throws CodedException2;
    
    private final boolean verifyPassword(final byte[] key) throws CodedException2 {
        final byte[] passData = (byte[])AppContext.get("_27");
        // With no stored pass data there is nothing to check against, so this throws instead of
        // returning false.
        if (passData == null) {
            throw new CodedException2(76, "No pass set!");
        }
        final Cipher crypto = AppContext.app.createCipher(key);
        byte[] data = null;
        try {
            // A key is accepted when the pass data decrypts and verify does not throw; the
            // decrypted bytes are not compared with anything here.
            data = crypto.decrypt(passData, 0, passData.length);
        }
        catch (Exception exc) {
            return false;
        }
        try {
            crypto.verify(data);
            return true;
        }
        catch (CodedException2 ce) {
            return false;
        }
    }
    
    public boolean unlock() throws CodedException2 {
        final byte[] salt = (byte[])AppContext.get("_30");
        byte[] passData = (byte[])AppContext.get("_27");
        if (passData == null) {
            // First run: pass data is created for the empty password, so the loop below succeeds
            // at once without a prompt.
            passData = this.encryptPassData(this.deriveKey("", salt));
            AppContext.put("_27", passData);
            AppContext.getStore().flush();
        }
        String pw = "";
        byte[] key = this.deriveKey(pw, salt);
        int count = 0;
        // The empty password is always tried first. Each failure prompts with the attempt count 0,
        // 1, 2 and so on, and a null answer shuts the app down and returns false.
        while (!this.verifyPassword(key)) {
            pw = this.promptPassword(count++);
            if (pw == null) {
                AppContext.app.shutdown();
                return false;
            }
            key = this.deriveKey(pw, salt);
        }
        // The confirmation appears only when a typed, non-empty password unlocked the app.
        if (pw != null && !pw.equals("")) {
            this.showMessage("Password accepted!");
        }
        pw = null;
        AppContext.setKeyBytes(key);
        return true;
    }
    
    private final byte[] encryptPassData(final byte[] key) throws CodedException2 {
        // The plaintext is always 56 bytes: the start of this object's toString, cut off or
        // zero-padded to fit.
        final byte[] plain = new byte[56];
        final byte[] toEncrypt = this.toString().getBytes();
        System.arraycopy(toEncrypt, 0, plain, 0, Math.min(plain.length, toEncrypt.length));
        final Cipher crypto = AppContext.app.createCipher(key);
        byte[] data = crypto.encrypt(plain, 0, plain.length);
        try {
            data = crypto.finish(data, 0, data.length);
            return data;
        }
        catch (Exception exc) {
            throw new CodedException2(76, "Failed to generate passdata!", exc);
        }
    }
    
    private void wipe(final byte[] buff) {
        for (int i = 0; i < buff.length; ++i) {
            buff[i] = 0;
        }
    }
    
    private byte[] deriveKey(final String p, final byte[] salt) {
        // The 32-byte key comes from the hash engine seeded with the encoded password and the
        // salt; the encoded password bytes are wiped afterwards.
        final byte[] pass = PasswordEncoder.encode(p.toCharArray());
        final HashEngine e = new HashEngine();
        e.init(pass, salt, 100);
        final byte[] key = ((ByteArrayHolder)e.generate(32)).getData();
        this.wipe(pass);
        return key;
    }
    
    // Layout: payload length at offset 0, key id at offset 16, payload, then the RSA signature blob.
    public boolean verifySignature(final byte[] sign) throws IOException {
        if (sign.length < 30) {
            return false;
        }
        // The key id at offset 16 must match one of getKeyIds; any single match is enough.
        final long signId = KeyLoader.readLong(sign, 16);
        boolean hasId = false;
        final long[] keyIds = AppContext.app.getKeyIds();
        for (int i = 0; i < keyIds.length; ++i) {
            if (keyIds[i] == signId) {
                hasId = true;
            }
        }
        if (!hasId) {
            return false;
        }
        // Embedded RSA public key blob that every licence signature is checked against.
        final byte[] keyData = ByteCodec.decodeBase64("AAAAB3NzaC1yc2EAAAABIwAAAIEA4eT+nLj9wj7MH4iZq82R3qePYNTGBxnpwU4024INx7aZhRhjPlRy+mymSlpFryt2VwzOCr8SPAIiIn0Uyyv4ycAEB0kNsD0M2D/LZ9mpET8agTmpJMpNCVNP1bjv+dJXVWh/A1ZpuWjX6WLQmwpDNNoYb66C+Wl/e8y1JLyeDW8=");
        final SshKey publicKey = SshKey.rsaPublicFromBlob(keyData);
        // The length at offset 0 covers the whole payload and must lie between 24 and the blob
        // size. Example: a 200-byte blob with length 72 splits into a 72-byte payload and a
        // 128-byte signature.
        final int len = KeyLoader.readInt(sign, 0);
        if (len < 24 || len > sign.length) {
            return false;
        }
        final byte[] payload = new byte[len];
        final byte[] sig = new byte[sign.length - len];
        System.arraycopy(sign, 0, payload, 0, payload.length);
        System.arraycopy(sign, payload.length, sig, 0, sig.length);
        boolean result = SshKey.verifyRsa(payload, SshKey.rsaSignatureFromBlob(sig), publicKey);
        // A correct signature is still rejected when the payload is expired.
        if (result && this.isExpired(payload)) {
            result = false;
        }
        return result;
    }
    
    public final void installLicense(final byte[] signature) {
        // Uses the same length rule as verifySignature but checks no signature. The licensee is
        // the payload text after byte 24, e.g. a length of 40 gives a 16-byte name.
        final int len = KeyLoader.readInt(signature, 0);
        if (len < 24 || len > signature.length) {
            return;
        }
        final byte[] sign = new byte[len];
        System.arraycopy(signature, 0, sign, 0, sign.length);
        AppContext.app.setLicensee(ByteCodec.decodeString(sign, 24, sign.length - 24));
    }
    
    public abstract Adapter createAdapter(final ConfigNode p0) throws CodedException2;
    
    public int getDaysRemaining() {
        // Returns trial days left, -1 when the trial is over, -2 when the stored licence fails
        // verification, or -3 when a licence verified and was installed.
        final byte[] license = (byte[])AppContext.get("_42");
        if (license.length == 0) {
            // no licence installed: ten-day trial counted from the install time
            final long instTime = (long)AppContext.get("_41");
            final long trialPeriod = 864000000L;
            final long installedPeriod = System.currentTimeMillis() - instTime;
            if (installedPeriod > trialPeriod) {
                return -1;
            }
            final long leftOver = trialPeriod - installedPeriod;
            // Whole days are rounded down: 3.5 days after install leaves 6.5 days, reported as 6.
            return (int)(leftOver / 86400000L);
        }
        else {
            try {
                if (!this.verifySignature(license)) {
                    return -2;
                }
                this.installLicense(license);
            }
            catch (Exception e) {
                return -2;
            }
            return -3;
        }
    }
    
    // A value of -1 at offset 16 marks a licence that runs out at a fixed date.
    private final boolean isExpired(final byte[] sign) {
        final int days = KeyLoader.readInt(sign, 16);
        if (days == -1) {
            // Starts from the current time and overwrites year, month, day and hour, so minutes
            // and seconds keep their current values.
            final Calendar exp = Calendar.getInstance();
            exp.set(1, 2008);
            exp.set(2, 7);
            exp.set(5, 31);
            exp.set(11, 23);
            final long diff = System.currentTimeMillis() - exp.getTime().getTime();
            // Expired only once that cut-off has passed; any other value at offset 16 never
            // expires here.
            if (diff > 0L) {
                return true;
            }
        }
        return false;
    }
    
    public final void applyLicense(final byte[] signature) throws IOException, CodedException2 {
        // Nothing is stored unless the blob verifies, and failure raises code 327. The blob is
        // flushed to storage before the licence is marked valid and the licensee set.
        if (!AppContext.app.verifySignature(signature)) {
            throw new CodedException2(327);
        }
        AppContext.put("_42", signature);
        AppContext.getStore().flush();
        AppContext.app.setValid(true);
        AppContext.app.installLicense(signature);
    }
    
    public abstract boolean isFeatureOn();
    
    public abstract BlockCipherEngine getChannel(final int p0);
    
    public abstract Digest getStream(final int p0);
}
