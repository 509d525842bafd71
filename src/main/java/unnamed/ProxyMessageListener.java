package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Buttons of the page that shows one proxy: Back returns to the list, Delete removes the proxy
 * (the list's selected one) and rebuilds the list.
 */
class ProxyMessageListener implements EventHandler {
    private final ProxyGatesPanel panel;

    ProxyMessageListener(ProxyGatesPanel panel) {
        this.panel = panel;
    }

    /**
     * Every button ends by returning to the list; only Delete removes something first.
     */
    public void handle(UiEvent event) {
        Button widget = event.getComponent();
        SettingsDialog owner = ProxyGatesPanel.getOwner(panel);
        if (widget == SettingsDialog.getRemoveButton(owner)) {
            // The list's selected proxy is the one this page shows.
            ConfigNode selected = (ConfigNode) panel.getContent().getSelectedItem();
            if (selected != null) {
                ConfigNode.remove(selected.getName());
            }
            // The list is rebuilt even when nothing was selected.
            panel.reload();
        }
        panel.show();
    }
}
