/*
 * Imports a license from a chosen file in one of two ways, depending on the mode read at
 * construction, then resets the mode, tells the user, returns to the file browser and closes the
 * file system. execute does the work; createResult afterwards yields a main menu only if the
 * import finished, and getFileSystems exposes the connection taken from the file.
 */
package unnamed;

import java.io.IOException;

/**
 * Imports a license.
 */
public class LicenseImportTask extends AbstractTask {

    private final static Logger log = Logger.getLogger(LicenseImportTask.class);

    // the selected file
    private FileNode importSource;

    private AbstractFileSystem connection;

    private boolean imported = false;

    // the current license type, read on construction.
    private final int licenseType = Dispatcher.getInstance().getMode();

    private final FileBrowserPanel listener;

    public LicenseImportTask(final SyncApplication application, final FileBrowserPanel returnTo,
            final FileNode file) {
        super(application);
        this.listener = returnTo;
        this.importSource = file;
        this.connection = file.getFileSystem();
    }

    public void execute() throws CodedException2 {

        setStatus("Importing ..");
        switch (licenseType) {

        case 2:
            // Mode 2 hands the file to the key store, whose reply text is then shown to the user.
            final String serverReply = getApplication().getKeyStore().importKey(importSource, this);

            Dispatcher.getInstance().setMode(0);

            askChoice("", serverReply, new String[] { "Ok" }, 0);
            Application.show(this.listener);
            disconnect();
            this.imported = true;

            break;
        case 1:

            // Mode 1 reads the file with a cap of 20 × 1024 = 20480 bytes and applies it; an
            // IOException from applying becomes error code 76.
            final byte[] importData = ByteCodec.readFile(this.importSource.getFileSystem(),
                    this.importSource.toString(), 20L * 1024L, this);

            try {
                getApplication().applyLicense(importData);
            } catch (final IOException e) {
                throw new CodedException2(76,
                        " Import failed.", e);
            }

            Dispatcher.getInstance().setMode(0);
            askChoice("", // no title
                    "License valid, thank you for your purchase.", new String[] {
                        "Ok" }, 0);
            Application.show(this.listener);
            disconnect();
            this.imported = true;

            break;
        // Other modes do nothing and leave imported false, so createResult returns null.
        default:
            break;
        }

    }

    @Override
	public AuthDialog createResult() {
        if (this.imported) {
            switch (this.licenseType) {
            case 1:
                return new MainMenu(getApplication());
            case 2:
                return new MainMenu(getApplication());
            default:
                break;
            }
        }
        return null;
    }

    private void disconnect() {
        try {

            // Only a non-null connection is closed and unregistered; if closing throws, the
            // failure is logged at debug level and one reconnect is tried, whose own failure is
            // ignored.
            if (null != this.connection) {
                super.setStatus("Disconnecting..");
                this.connection.disconnect();
                Application.removeConnection(this.listener);
            }
        } catch (final Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("problem disconnecting. ", e);
            }

            try {
                this.connection.reconnect();
            } catch (final Exception e1) {
                // not much to do here.
            }

        }
    }

    @Override
	public void finish() {
    }

    @Override
	public AbstractFileSystem[] getFileSystems() {
        return new AbstractFileSystem[] { this.connection };
    }

}
