package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Application entry point for the device lifecycle. The first startApp builds the controller,
 * starts it and records whether the content-handler API reports version 1.0. A later startApp
 * marks the controller not busy, and pauseApp marks it busy. destroyApp destroys the controller.
 */
public class PaderSyncSFTPJ2ME extends MIDlet {

    private SyncApplication controller = null;
    private boolean chapi10 = false;

    public void startApp() {

        // startApp can run again after a pause. Only the first call creates and starts the
        // controller, and later calls just resume it.
        if (controller == null) {
            String chapiVersion = System.getProperty("microedition.chapi.version");
            if (chapiVersion != null && chapiVersion.equals("1.0")) {
                chapi10 = true;
            }

            controller = new SftpApplication(this, this);

            controller.onStart(this);
            controller.start();
        } else {
            controller.setBusy(false);
        }
    }

    public void pauseApp() {
        if (controller != null) {
            controller.setBusy(true);
        }
    }

    public void destroyApp(boolean cond) {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Static accessor that gives other classes the version flag of a given instance.
     */
    static boolean isChapi10(PaderSyncSFTPJ2ME _this) {
        return _this.chapi10;
    }

}
