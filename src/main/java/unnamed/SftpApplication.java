/*
 * Sets up the shared sync application for SFTP: it reports two protocols, LOCAL and SFTP, and
 * creates an SftpFileSystem or a LocalFileInterface according to the profile's type. It also
 * supplies socket transport, record store caches and adapters from AdapterFactory. The MIDlet
 * provides the version property and decides whether an attachment launcher is offered, and it is
 * notified after the base class has been destroyed.
 */
package unnamed;

class SftpApplication extends SyncApplication {

    private final PaderSyncSFTPJ2ME midlet;

    SftpApplication(PaderSyncSFTPJ2ME midlet, Object context) {
        super(context);
        this.midlet = midlet;
    }

    public ConflictHandler getConflictHandler(SyncConfig config) {
        return null;
    }

    public String getVersion() {
        return midlet.getAppProperty("MIDlet-Version") + "";
    }

    public SessionCallback getSessionCallback() {
        // Each call creates a new AttachmentLauncher when the MIDlet reports isChapi10 and returns
        // null otherwise; getTray follows the same rule.
        return PaderSyncSFTPJ2ME.isChapi10(midlet) ? new AttachmentLauncher(this) : null;
    }

    public Launchable getTray() {
        return PaderSyncSFTPJ2ME.isChapi10(midlet) ? new AttachmentLauncher(this) : null;
    }

    public void initialize() throws CodedException2 {
        RootsManager.register();
        // The roots are refreshed only when RootsManager is still not ready after registering.
        if (!RootsManager.isReady()) {
            RootsManager.refreshRoots();
        }
    }

    public StreamTransport createView(LoginInfo key) {
        return new SocketTransport();
    }

    public RecordStore openStore(String name, Cipher cipher) {
        return new RecordStoreCache(name, cipher);
    }

    public Adapter createAdapter(ConfigNode profile) throws CodedException2 {
        return AdapterFactory.create(profile);
    }

    public String getProductName() {
        return "PaderSyncSFTP";
    }

    public long[] getKeyIds() {
        return new long[]{300259985, 300273875};
    }

    public void destroy() {
        super.destroy();
        midlet.notifyDestroyed();
    }

    /**
     * SSH keys and known hosts are offered, so private-key logins can be set up.
     */
    public String[] getFeatures() {
        return new String[]{ConfigNode.typeName(ConfigNode.FEATURE_SSH)};
    }

    public String[] getProtocolNames() {
        // Only two entries, so the help dialog in ConnectAction leaves its proxy flag unset.
        String[] pr = new String[2];
        pr[0] = ConfigNode.typeName(ConfigNode.LOCAL);
        pr[1] = ConfigNode.typeName(ConfigNode.SFTP);
        return pr;
    }

    public AbstractFileSystem buildHandle(ConfigNode profile) throws CodedException2 {
        // Types are compared by byte value; any other type ends in a RuntimeException that names
        // the byte.
        if (profile.getType().byteValue() == ConfigNode.SFTP.byteValue()) {
            return new SftpFileSystem(profile);
        } else if (profile.getType().byteValue() == ConfigNode.LOCAL.byteValue()) {
            return new LocalFileInterface(profile);
        }
        throw new RuntimeException("invalid type " + profile.getType().byteValue());
    }

}
