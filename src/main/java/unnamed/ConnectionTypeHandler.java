package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Handles the buttons of a server-settings form shown on a bookmarks screen. Back stores a
 * snapshot of the form and returns to the screen. Save and Browse each check the input first. Each
 * then copies the form's values into a config node and runs a background task on the Dispatcher: a
 * profile save or a session connect. Help opens a help dialog for the node's connection type.
 */
class ConnectionTypeHandler implements EventHandler {

    private final ServerSettingsPanel inputForm;
    private final boolean labelEnabled;
    private final String label;
    private final ConfigNode settings;
    private final AuthDialog pageContext;
    private final BookmarksScreen screen;

    ConnectionTypeHandler(BookmarksScreen screen,
            ServerSettingsPanel inputForm, boolean labelEnabled,
            String label, ConfigNode cnode, AuthDialog dialog) {
        this.screen = screen;
        this.inputForm = inputForm;
        this.labelEnabled = labelEnabled;
        this.label = label;
        this.settings = cnode;
        this.pageContext = dialog;
    }

    public void handle(UiEvent event) {
        Button target = event.getComponent();

        // Events whose data isn't a Button are ignored.
        if (target == null) {
            return;
        }

        if (target == BookmarksScreen.getBackButton(this.screen)) {

            this.inputForm.storeProfileSnapshot();
            this.screen.show();
        } else if (target == BookmarksScreen.getSaveButton(this.screen)) {

            if (this.inputForm.validateInput()) {
                // Save writes into the form's own profile node, not the settings node this handler
                // was built with. The label is passed only when labelEnabled is true, and null
                // otherwise.
                ConfigNode cnode = this.inputForm.getProfile();
                this.inputForm.collectSettings(cnode);
                Dispatcher.getInstance().execute(
                        new ProfileSaveTask(
                                this.screen.getContext(),
                                cnode,
                                this.labelEnabled ? this.label : null,
                                screen));
            } else {
                screen.showMessage("Error",
                        "Incomplete or invalid input.");
            }
        } else if (target == BookmarksScreen.getExtraButton(this.screen)) {

            if (this.inputForm.validateInput()) {
                // The form's values are copied into the node first, so Browse connects to what was typed.
                this.inputForm.collectSettings(this.settings);
                // The true flag and empty string go to the connect task unchanged, along with the
                // form's base-directory component.
                SessionConnectTask task = new SessionConnectTask(
                        this.screen.getContext(),
                        this.settings,
                        this.inputForm.getBaseDirComponent(),
                        true,
                        "",
                        pageContext);
                Dispatcher.getInstance().execute(task);
            } else {
                screen.showMessage("Error", "Incomplete or invalid input.");
            }
        } else if (target == BookmarksScreen.getHelpButton(this.screen)) {

            // Params are filled in after show but before load, so the loaded page sees them.
            HelpDialog dialog = new HelpDialog(this.screen.getContext(), this.pageContext);
            dialog.setResourceMap(this.screen.getContext().getResourceMap());
            dialog.show();
            if (ByteCodec.isBlackBerry()) {
                dialog.getParams().put("isblackberry", "1");
            }

            // The proxy flag is set only when the context offers more than two protocol names.
            if (this.screen.getContext().getProtocolNames().length > 2) {
                dialog.getParams().put("isProxySupported", "1");
            }

            // Types are compared by byte value. A type matching none of the five loads no page.
            if (this.settings.getType().byteValue() == ConfigNode.FTP.byteValue()) {
                dialog.load("/dox/ftpinput.dox");
            } else if (this.settings.getType().byteValue() == ConfigNode.SMB.byteValue()) {
                dialog.load("/dox/smbinput.dox");
            } else if (this.settings.getType().byteValue() == ConfigNode.SFTP.byteValue()) {
                dialog.load("/dox/sftpinput.dox");
            } else if (this.settings.getType().byteValue() == ConfigNode.WEBDAV.byteValue()) {
                dialog.getParams().put("$webdav", "1");
                dialog.load("/dox/webdavinput.dox");
            } else if (this.settings.getType().byteValue() == ConfigNode.LOCAL.byteValue()) {
                dialog.getParams().put("$local", "1");
                dialog.load("/dox/localinput.dox");
            }
        }
    }
}
