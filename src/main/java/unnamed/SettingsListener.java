package unnamed;

import events.ActionEvent;
import events.ActionListener;

/**
 * Routes actions from the settings dialog. Close returns to the auth dialog, and the tree
 * selection opens the page that matches the node's name.
 */
class SettingsListener implements ActionListener
{
    private final AuthDialog dialog;
    private final SettingsDialog settingsDialog;
    
    SettingsListener(final SettingsDialog settingsDialog, final AuthDialog dialog) {
        this.settingsDialog = settingsDialog;
        this.dialog = dialog;
    }
    
    public void actionPerformed(final ActionEvent event) {
        final Widget source = event.getSource();
        if (source != null) {
            if (source == this.settingsDialog.getCloseButton()) {
                this.dialog.show();
            }
            else if (source == this.settingsDialog.getTreeWidget()) {
                final TreeNode node = (TreeNode)this.settingsDialog.getTreeView().getSelectedNode();
                if (node != null) {
                    // Names are compared exactly, so a renamed tree node opens nothing.
                    if (node.getName().equals("Password")) {
                        this.settingsDialog.getPasswordPanel().show();
                    }
                    else if (node.getName().equals("Misc. Settings")) {
                        this.settingsDialog.getMiscPanel().show();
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
                        new CertificateStore(this.settingsDialog, this.settingsDialog.getContext()).show();
                    }
                }
            }
            else if (source == this.settingsDialog.getHelpButton()) {
                final HelpDialog helpDialog = new HelpDialog(this.settingsDialog.getContext(), this.settingsDialog);
                helpDialog.open(this.settingsDialog.getContext().getHelpBase());
                if (AppContext.license.getProductName().equals("AcmeFM")) {
                    helpDialog.getParams().put("proxysupport", "1");
                }
                if (((LicenseBase)AppContext.license).hasSshFeature()) {
                    helpDialog.getParams().put("ssh", "1");
                }
                if (((LicenseBase)AppContext.license).hasSslFeature()) {
                    helpDialog.getParams().put("ssl", "1");
                }
                // The dialog is shown before the settings page is loaded into it.
                helpDialog.show();
                helpDialog.open("/dox/settings.dox");
            }
        }
    }
}
