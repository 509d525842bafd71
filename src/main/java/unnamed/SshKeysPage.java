package unnamed;

/**
 * Settings page that lists the stored host keys, followed by the action buttons.
 */
class SshKeysPage extends AbstractPanel implements Configurable {

    private final SettingsDialog owner;

    public SshKeysPage(SettingsDialog owner, SyncApplication context) {
        super(context, 10);

        this.owner = owner;
        this.setTitle("SSH Keys");
        this.refreshItems();
        this.setListener(new SshKeysListener(this, owner, context));
    }

    public void refreshItems() {
        this.clearLayout();
        this.clearItems();

        try {
            // A failure to read the keys is logged and leaves the list empty, so the buttons are
            // still shown.
            String[] hostKeys = AppContext.instance.getKeyProvider().getHostKeys();
            for(int i = 0; i < hostKeys.length; ++i) {
                this.getItems().add(new NamedValue2(hostKeys[i]));
            }
        } catch (Exception e) {
            SettingsDialog.getLogger().error("failed to get host keys", e);
        } catch (Error e) {
            SettingsDialog.getLogger().error("failed to get host keys", e);
        }

        this.addItem(SettingsDialog.getAddButton(this.owner));
        this.addItem(SettingsDialog.getEditButton(this.owner));
        // The remove and default buttons appear only when there is at least one key.
        if(this.getItems().size() > 0) {
            this.addItem(SettingsDialog.getRemoveButton(this.owner));
            this.setDefaultItem(SettingsDialog.getDefaultButton(this.owner));
        }

        this.addItem(SettingsDialog.getCloseButton(this.owner));
    }

    static SettingsDialog getOwner(SshKeysPage page) {
        return page.owner;
    }
}
