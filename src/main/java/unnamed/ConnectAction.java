/*
 * Reacts to the back, connect and help buttons of a protocol's server settings screen, telling
 * them apart by comparing the event's component with the buttons that ProtocolPanel returns for
 * mainScreen. Back stores the form's profile snapshot and shows mainScreen again. Connect
 * validates the form, copies its settings into the form's profile and hands a ConnectTask to the
 * shared Dispatcher. Help opens a HelpDialog whose page depends on the type held in protocolType.
 * All four references are fixed at construction.
 */
package unnamed;

import event.UiEvent;
import event.EventHandler;

/**
 * Handles the commands of the server settings screen.
 */
class ConnectAction implements EventHandler {

    private final ProtocolPanel mainScreen;

    private final ServerSettingsPanel form;

    /**
     * Its type byte chooses the help page, and it is passed on to the ConnectTask as the
     * connection's protocol.
     */
    private final ConfigNode protocolType;

    /**
     * Passed to both ConnectTask and HelpDialog as the screen they belong to.
     */
    private final AuthDialog parentScreen;

    ConnectAction(ProtocolPanel screen, ServerSettingsPanel form,
        ConfigNode type, AuthDialog parent) {
        this.mainScreen = screen;
        this.form = form;
        this.protocolType = type;
        this.parentScreen = parent;
    }

    public void handle(UiEvent evt) {
        Button source = evt.getComponent();
        if (source != null) {
            // back button
            if (source == ProtocolPanel.getBackButton(mainScreen)) {
                form.storeProfileSnapshot();
                mainScreen.display();
            }
            // connect button
            else if (source == ProtocolPanel.getConnectButton(mainScreen)) {
                // Settings are copied and the connection started only when validation passes;
                // otherwise the error message below is the only effect.
                if (form.validateInput()) {
                    // The form writes its fields into its own profile object; the ConnectTask gets
                    // only the context, the type and the parent screen.
                    form.collectSettings(form.getProfile());
                    // start connection
                    Dispatcher.getInstance().execute(new ConnectTask(mainScreen.getContext(),
                        protocolType, parentScreen));
                } else {
                    mainScreen.showMessage("Error", "Incomplete or invalid input.");
                }
            }
            // help button
            else if (source == ProtocolPanel.getHelpButton(mainScreen)) {
                HelpDialog helpDialog = new HelpDialog(mainScreen.getContext(),
                    parentScreen);
                helpDialog.setResourceMap(mainScreen.getContext().getResourceMap());
                // The parameters below are added after display() and before load(), so they are in
                // place when the page loads.
                helpDialog.display();
                helpDialog.getParams().put("$nobookmark", "1");
                if (ByteCodec.isBlackBerry()) {
                    helpDialog.getParams().put("isblackberry", "1");
                }
                // With two or fewer protocol names, such as the LOCAL and SFTP pair that
                // SftpApplication reports, the proxy flag stays unset.
                if (mainScreen.getContext().getProtocolNames().length > 2) {
                    helpDialog.getParams().put("isProxySupported", "1");
                }
                // FTP
                if (protocolType.getType().byteValue() == ConfigNode.FTP.byteValue()) {
                    helpDialog.load("/dox/ftpinput.dox");
                }
                // SMB
                else if (protocolType.getType().byteValue() == ConfigNode.SMB.byteValue()) {
                    helpDialog.load("/dox/smbinput.dox");
                }
                // SFTP
                else if (protocolType.getType().byteValue() == ConfigNode.SFTP.byteValue()) {
                    helpDialog.load("/dox/sftpinput.dox");
                }
                // WebDAV
                else if (protocolType.getType().byteValue() == ConfigNode.WEBDAV.byteValue()) {
                    helpDialog.getParams().put("$webdav", "1");
                    helpDialog.load("/dox/webdavinput.dox");
                }
            }
        }
    }
}
