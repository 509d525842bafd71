/*
 * Handles events from the back, save and help buttons of the gateway settings dialog. Each button
 * is recognised by comparing the event's component with the owner's buttons through static
 * getters. Events with no component, or from any other component, are ignored. The handler uses
 * the settings panel, target, alias choice, help parent view and proxy node it was built with.
 */
package unnamed;

import event.EventHandler;
import event.UiEvent;

class GatewayActionHandler implements EventHandler {
    private final ServerSettingsPanel input;
    private final Configurable parent;
    private final boolean withAlias;
    private final String alias;
    private final AuthDialog view;
    private final ConfigNode proxyType;
    private final SettingsDialog owner;

    GatewayActionHandler(SettingsDialog ownerDialog, ServerSettingsPanel settingsPanel,
                         Configurable target, boolean aliasEnabled, String aliasName,
                         AuthDialog dialog, ConfigNode proxyOptions) {
        owner = ownerDialog;
        input = settingsPanel;
        parent = target;
        withAlias = aliasEnabled;
        alias = aliasName;
        view = dialog;
        proxyType = proxyOptions;
    }

    public void handle(UiEvent event) {
        Button widget = event.getComponent();

        if (widget != null) {
            // Back stores a snapshot of the panel's profile and then shows the target, which is
            // cast to AuthDialog.
            if (widget == SettingsDialog.getBackButton(owner)) {
                input.storeProfileSnapshot();
                ((AuthDialog) parent).show();
            } else if (widget == SettingsDialog.getSaveButton(owner)) {
                // Save runs only when the panel validates. The collected settings go into the
                // panel's own profile, which a dispatched task saves, passing the alias only when
                // aliases are enabled.
                if (input.validateInput()) {
                    input.collectSettings(input.getProfile());
                    Dispatcher.getInstance().execute(new ProfileSaveTask(owner.getContext(), input.getProfile(),
                            withAlias ? alias : null, parent));
                } else {
                    owner.showMessage("Error", "Incomplete or invalid input.");
                }
            } else if (widget == SettingsDialog.getHelpButton(owner)) {
                // The help dialog is shown first and then picks a page from the proxy node's type
                // byte. Each known proxy type sets $proxygate to 1 before loading its page; any
                // other type leaves the dialog with no page loaded.
                HelpDialog help = new HelpDialog(owner.getContext(), view);
                // Help is shown before its page loads.
                help.show();

                // Types are compared by their byte values, not as object references.
                if (proxyType.getType().byteValue() == ConfigNode.PROXY_HTTP.byteValue()) {
                    help.getParams().put("$proxygate", "1");
                    help.load("/dox/httpinput.dox");
                } else if (proxyType.getType().byteValue() == ConfigNode.PROXY_HTTPS.byteValue()) {
                    help.getParams().put("$proxygate", "1");
                    help.load("/dox/httpsinput.dox");
                } else if (proxyType.getType().byteValue() == ConfigNode.PROXY_SOCKS4A.byteValue()) {
                    help.getParams().put("$proxygate", "1");
                    help.load("/dox/socks4ainput.dox");
                } else if (proxyType.getType().byteValue() == ConfigNode.PROXY_SOCKS5.byteValue()) {
                    help.getParams().put("$proxygate", "1");
                    help.load("/dox/socks5input.dox");
                } else if (proxyType.getType().byteValue() == ConfigNode.PROXY_SSH.byteValue()) {
                    help.getParams().put("$proxygate", "1");
                    help.load("/dox/sshgateinput.dox");
                }
            }
        }
    }
}
