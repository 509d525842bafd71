package unnamed;

class CertificateStore extends AbstractPanel implements Configurable {
    private final SettingsDialog options;

    public CertificateStore(final SettingsDialog sys, SyncApplication sys2) {
        super(sys2, 9);

        options = sys;
        setTitle("SSL Certificates");
        loadCertificates();

        setCommandHandler(new CertificateCommandHandler(this, sys, sys2));
    }

    /**
     * Rebuilds the list and its commands; delete and view are offered only when a certificate
     * exists.
     */
    public void loadCertificates(){
        clearList();
        removeCommands();
        String[] certs;

        try {
            certs = BaseChannel.listCertificates();
        } catch (Exception ex) {
            certs = new String[0];
            SettingsDialog.getLog().warn("failed to load certificates! ", ex);
        }

        // Sorted for display in a stable order.
        ByteCodec.sort(certs);
        for (int i = 0; i < certs.length; i++) {
            getListModel().add(new NamedValue2(certs[i]));
        }
        addCommand(SettingsDialog.getImportCommand(options));
        addCommand(SettingsDialog.getBackCommand(options));

        if (getListModel().size() > 0) {
            addCommand(SettingsDialog.getDeleteCommand(options));
            setSelectCommand(SettingsDialog.getViewCommand(options));
        }
    }
}
