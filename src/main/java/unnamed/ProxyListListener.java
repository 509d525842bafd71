package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Buttons of the proxy list: New and Edit open the proxy form, Select shows the proxy, Delete
 * removes it, Help shows the page, Back returns to the settings.
 */
class ProxyListListener implements EventHandler {
    private final ProxyGatesPanel panel;
    private final SettingsDialog owner;

    ProxyListListener(ProxyGatesPanel panel, SettingsDialog owner) {
        this.panel = panel;
        this.owner = owner;
    }

    public void handle(UiEvent event) {
        Button widget = event.getComponent();
        // The selection is read for every button; Edit, Delete and Select do nothing when no proxy
        // is selected.
        ConfigNode selected = (ConfigNode) panel.getContent().getSelectedItem();
        if (widget == SettingsDialog.getBackButton(owner)) {
            owner.show();
        } else if (widget == SettingsDialog.getNewButton(owner)) {
            SettingsDialog.protocolScreenFor(owner, panel).show();
        } else if (widget == SettingsDialog.getEditButton(owner)) {
            if (selected != null) {
                // The form is given selected.copy(), not the node that the list shows.
                SettingsDialog.editScreenFor(owner, selected.copy(), panel, true).show();
            }
        } else if (widget == SettingsDialog.getRemoveButton(owner)) {
            if (selected != null) {
                // Removal goes by the entry's name; the list is rebuilt afterwards so the removed
                // proxy disappears.
                ConfigNode.remove(selected.getName());
                panel.reload();
            }
        } else if (widget == SettingsDialog.getSelectButton(owner)) {
            if (selected != null) {
                ProxyGatesPanel.showProxy(panel, selected);
            }
        } else if (widget == SettingsDialog.getHelpButton(owner)) {
            HelpDialog help = new HelpDialog(panel.getContext(), panel);
            help.show();
            // The page is loaded only after the dialog is already shown.
            help.load("/dox/proxies.dox");
        }
    }
}
