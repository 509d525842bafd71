/*
 * Lists the stored SSL certificate names, sorted, and builds the panel's commands to match. Help
 * and back are always added; remove and a default select command are added only when the list has
 * entries. reload clears all items and commands before refilling, so it can run again after the
 * certificate store changes.
 */
package unnamed;

class CertificatesPanel extends AbstractPanel implements Configurable {
    private final SettingsDialog options;

    public CertificatesPanel(final SettingsDialog owner, SyncApplication parent) {
        super(parent, 9);

        options = owner;
        setTitle("SSL Certificates");
        reload();

        setListener(new MenuActionListener(this, owner, parent));
    }

    public void reload(){
        removeAllItems();
        removeAllCommands();
        String[] certs;

        try {
            // If listing fails, the error is logged and the list is empty, so the panel still
            // opens with only help and back.
            certs = BaseChannel.listCertificateNames();
        } catch (Exception ex) {
            certs = new String[0];
            SettingsDialog.getLogger().warn("failed to load certificates! ", ex);
        }

        ByteCodec.sort(certs);
        for (int i = 0; i < certs.length; i++) {
            getContent().add(new NamedItem(certs[i]));
        }
        addCommand(SettingsDialog.getHelpButton(options));
        addCommand(SettingsDialog.getBackButton(options));

        if (getContent().getItemCount() > 0) {
            addCommand(SettingsDialog.getRemoveButton(options));
            setDefaultCommand(SettingsDialog.getSelectButton(options));
        }
    }

    /** The selected certificate's list entry; one without a value when nothing is selected. */
    NamedItem getSelection() {
        Object item = getContent().getSelectedItem();
        return item == null ? new NamedItem(null) : (NamedItem) item;
    }

    /**
     * Static accessor for the settings dialog passed to the constructor.
     */
    static SettingsDialog getOptions(CertificatesPanel panel) {
        return panel.options;
    }
}
