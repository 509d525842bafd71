package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Settings page that lists the known SSH hosts: Select shows the stored host key, Remove deletes
 * the selected host after a confirmation.
 */
class KnownHostsDialog extends AbstractPanel implements Configurable, EventHandler {

    private final SettingsDialog owner;

    public KnownHostsDialog(SettingsDialog owner, SyncApplication context) {
        super(context, 12);
        this.owner = owner;
        this.setTitle("SSH Known Hosts");
        this.reload();
        this.setListener(this);
    }

    /**
     * Lists the known hosts again, with Remove and Select only when there is one.
     */
    public void reload() {
        this.removeAllItems();
        this.clearItems();
        try {
            String[] hosts = AppContext.app.getKeyStore().listHostNames();
            for (int i = 0; i < hosts.length; ++i) {
                this.getContent().add(new NamedItem(hosts[i]));
            }
        } catch (Exception e) {
            SettingsDialog.getLogger().error("failed to get known hosts", e);
        }
        this.addItem(SettingsDialog.getBackButton(this.owner));
        this.addItem(SettingsDialog.getHelpButton(this.owner));
        // Remove and Select are offered only when hosts are listed; handle also checks the index.
        if (this.getContent().getItemCount() > 0) {
            this.addItem(SettingsDialog.getRemoveButton(this.owner));
            this.setDefaultCommand(SettingsDialog.getSelectButton(this.owner));
        }
    }

    public void handle(UiEvent event) {
        Button target = event.getComponent();
        // Events that carry no button are ignored.
        if (target == null) {
            return;
        }
        // -1 when nothing is selected; Select and Remove then do nothing.
        int index = this.getContent().getSelectedIndex();
        if (target == SettingsDialog.getBackButton(this.owner)) {
            this.owner.show();
        } else if (target == SettingsDialog.getSelectButton(this.owner)) {
            if (index >= 0) {
                // The row index matches the order of listHostNames, which describeHostKey indexes.
                showMessage("Host key", AppContext.app.getKeyStore().describeHostKey(index));
            }
        } else if (target == SettingsDialog.getRemoveButton(this.owner)) {
            if (index >= 0) {
                // Removal asks for confirmation, so it runs as a task on the dispatcher.
                Dispatcher.getInstance().execute(new ActionTask(getContext(), 0, this));
            }
        } else if (target == SettingsDialog.getHelpButton(this.owner)) {
            HelpDialog help = new HelpDialog(getContext(), this);
            help.show();
            help.load("/dox/settings.dox");
        }
    }
}
