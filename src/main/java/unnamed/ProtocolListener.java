/*
 * Handles the back and select buttons of the protocol chooser in SettingsDialog. Back shows
 * baseScreen again after casting it to AuthDialog. Select reads the selected TreeNode from
 * protocolList, maps its name to a new ConfigNode of the matching type, and displays the edit
 * screen that SettingsDialog builds for that profile over baseScreen.
 */
package unnamed;

import event.UiEvent;
import event.EventHandler;

/**
 * Handles actions of the {@link SettingsDialog} class
 */
class ProtocolListener implements EventHandler {

    private final SettingsDialog protocolChooser;

    private final Configurable baseScreen;

    /**
     * Its content supplies the selected TreeNode, whose name picks the profile type.
     */
    private final AbstractPanel protocolList;

    ProtocolListener(SettingsDialog browser, Configurable screen,
        AbstractPanel panel) {
        this.protocolChooser = browser;
        this.baseScreen = screen;
        this.protocolList = panel;
    }

    public void handle(UiEvent evt) {
        Button source = evt.getComponent();
        if (source != null) {
            // back button
            if (source == SettingsDialog.getBackButton(protocolChooser)) {
                ((AuthDialog) baseScreen).display();
            }
            // select button
            else if (source == SettingsDialog.getSelectButton(protocolChooser)) {
                TreeNode data = (TreeNode) protocolList.getContent().getSelectedItem();
                if (data != null) {
                    ConfigNode profile = null;
                    // Names are matched exactly and are case-sensitive. A name other than these
                    // five leaves profile null, and no screen opens.
                    if (data.getName().equals("SSH Gate")) {
                        profile = new ConfigNode(ConfigNode.SSH_GATE);
                    }
                    if (data.getName().equals("HTTP")) {
                        profile = new ConfigNode(ConfigNode.PROXY_HTTP);
                    }
                    if (data.getName().equals("HTTPS")) {
                        profile = new ConfigNode(ConfigNode.HTTPS);
                    }
                    if (data.getName().equals("SOCKS 4a")) {
                        profile = new ConfigNode(ConfigNode.SOCKS4A);
                    }
                    if (data.getName().equals("SOCKS 5")) {
                        profile = new ConfigNode(ConfigNode.SOCKS5);
                    }
                    if (profile != null) {
                        SettingsDialog.editScreenFor(protocolChooser, profile,
                            baseScreen, false).display();
                    }
                }
            }
        }
    }
}
