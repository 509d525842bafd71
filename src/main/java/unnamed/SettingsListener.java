/*
 * Handles button presses in the settings dialog. Back returns to the auth dialog. Select opens the
 * settings page whose label matches the selected tree node. Help opens a help dialog with
 * parameters for optional sections and then loads the settings document into it.
 */
package unnamed;

import event.EventHandler;
import event.UiEvent;

class SettingsListener implements EventHandler
{
    private final AuthDialog dialog;
    private final SettingsDialog settingsDialog;
    
    SettingsListener(final SettingsDialog settingsDialog, final AuthDialog dialog) {
        this.settingsDialog = settingsDialog;
        this.dialog = dialog;
    }
    
    public void handle(final UiEvent event) {
        final Button source = event.getComponent();
        if (source != null) {
            if (source == SettingsDialog.getBackButton(this.settingsDialog)) {
                this.dialog.show();
            }
            else if (source == SettingsDialog.getSelectButton(this.settingsDialog)) {
                final TreeNode node = (TreeNode)this.settingsDialog.getContent().getSelectedItem();
                if (node != null) {
                    // Labels are matched exactly; a node with any other name, or no selection at
                    // all, does nothing.
                    if (node.getName().equals("Password")) {
                        SettingsDialog.passwordScreenFor(this.settingsDialog).show();
                    }
                    else if (node.getName().equals("Misc. Settings")) {
                        this.settingsDialog.createMiscSettingsScreen().show();
                    }
                    else if (node.getName().equals("File Filter")) {
                        new FilterListPanel(this.settingsDialog.getContext(), this.settingsDialog).show();
                    }
                    else if (node.getName().equals("Proxies/Gates")) {
                        new ProxyGatesPanel(this.settingsDialog, this.settingsDialog.getContext()).show();
                    }
                    else if (node.getName().equals("SSH Known Hosts")) {
                        new KnownHostsDialog(this.settingsDialog, this.settingsDialog.getContext()).show();
                    }
                    else if (node.getName().equals("SSH Keys")) {
                        new SshKeysPage(this.settingsDialog, this.settingsDialog.getContext()).show();
                    }
                    else if (node.getName().equals("SSL Certificates")) {
                        new CertificatesPanel(this.settingsDialog, this.settingsDialog.getContext()).show();
                    }
                }
            }
            else if (source == SettingsDialog.getHelpButton(this.settingsDialog)) {
                final HelpDialog helpDialog = new HelpDialog(this.settingsDialog.getContext(), this.settingsDialog);
                helpDialog.setResourceMap(this.settingsDialog.getContext().getResourceMap());
                // The proxy flag depends on the product name, while the ssh and ssl flags follow
                // hasSshFeature and hasSslFeature; each is set to "1" only when its condition
                // holds.
                if (AppContext.app.getProductName().equals("AcmeFM")) {
                    helpDialog.getParams().put("proxysupport", "1");
                }
                if (AppContext.app.hasSshFeature()) {
                    helpDialog.getParams().put("ssh", "1");
                }
                if (AppContext.app.hasSslFeature()) {
                    helpDialog.getParams().put("ssl", "1");
                }
                helpDialog.show();
                helpDialog.load("/dox/settings.dox");
            }
        }
    }
}
