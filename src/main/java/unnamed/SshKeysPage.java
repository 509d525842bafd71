/*
 * A settings page that lists the host keys in the application's key store and adds the owner
 * dialog's buttons; SshKeysListener handles its input.
 */
package unnamed;

class SshKeysPage extends AbstractPanel implements Configurable {

    private final SettingsDialog owner;

    public SshKeysPage(SettingsDialog owner, SyncApplication context) {
        super(context, 10);

        this.owner = owner;
        this.setTitle("SSH Keys");
        // reload runs before the listener is set, so the list is already filled when the page is
        // built.
        this.reload();
        this.setListener(new SshKeysListener(this, owner, context));
    }

    public void reload() {
        this.removeAllItems();
        this.clearItems();

        // Key store failures, including Errors, are only logged, so the page still shows its
        // buttons with an empty list.
        try {
            String[] hostKeys = AppContext.app.getKeyStore().listKeys();
            for(int i = 0; i < hostKeys.length; ++i) {
                this.getContent().add(new NamedItem(hostKeys[i]));
            }
        } catch (Exception e) {
            SettingsDialog.getLogger().error("failed to get host keys", e);
        } catch (Error e) {
            SettingsDialog.getLogger().error("failed to get host keys", e);
        }

        this.addItem(SettingsDialog.getImportButton(this.owner));
        this.addItem(SettingsDialog.getHelpButton(this.owner));
        // Remove and the default select command are offered only when at least one key is listed.
        if(this.getContent().getItemCount() > 0) {
            this.addItem(SettingsDialog.getRemoveButton(this.owner));
            this.setDefaultCommand(SettingsDialog.getSelectButton(this.owner));
        }

        this.addItem(SettingsDialog.getBackButton(this.owner));
    }

    static SettingsDialog getSettingsDialog(SshKeysPage page) {
        return page.owner;
    }
}
