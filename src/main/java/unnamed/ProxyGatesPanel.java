/*
 * Lists configured proxy entries with matching commands and rebuilds itself on demand. reload is
 * invoked once on construction and does its work on the UI dispatch thread, rescheduling itself
 * when called elsewhere; the static helpers give the list and message listeners access to the
 * owner dialog and to showProxy.
 */
package unnamed;

/**
 * This panel displays a number of items for editing the proxy configuration.
 */
class ProxyGatesPanel extends AbstractPanel implements Configurable {

    private final SettingsDialog owner;

    /**
     * Creates a form listing the currently configured proxies.
     *
     * @param owner
     *            the owning dialog.
     * @param parent
     *            the application
     */
    public ProxyGatesPanel(final SettingsDialog owner, final SyncApplication parent) {
        super(parent, 12);
        this.owner = owner;
        setTitle("Proxies/Gates");

        reload();

        setListener(new ProxyListListener(this,
                owner));

    }

    /**
     * Shows a message panel for a ConfigNode.
     *
     * @param item
     */
    private void showProxy(final ConfigNode item) {

        final MessagePanel message = new MessagePanel(getContext());

        // The message panel offers only Back and Remove for the chosen entry.
        message.setInput("");
        message.setTitle(item.toString());
        message.addItem(SettingsDialog.getBackButton(this.owner));
        message.addItem(SettingsDialog.getRemoveButton(this.owner));
        message.setListener(new ProxyMessageListener(this));
        message.show();
    }

	public void reload() {

        // Called from another thread, reload only queues a ReloadListTask and returns, so the
        // rebuilding below happens only on the dispatch thread.
        if (!App.getInstance().isDispatchThread()) {
            App.getInstance().invokeLater(new ReloadListTask(this));
            return;
        }
        // remove all
        removeAllCommands();
        removeAllItems();

        final String[] names = ConfigNode.listNames(4);
        for (int i = 0; i < names.length; i++) {

            // Names with no matching node are skipped, but the Edit, Remove and Select entries
            // still depend only on how many names were listed.
            final ConfigNode item = ConfigNode.find(names[i]);
            if (null != item) {
                item.setIcon(this.owner.getContext().getBookmarksImage());
                getContent().add(item);
            }
        }

        // Commands come in the order Back, New, then Edit and Remove when names exist, then Help.
        addCommand(SettingsDialog.getBackButton(this.owner));
        addCommand(SettingsDialog.getNewButton(this.owner));

        if (names.length > 0) {
            addCommand(SettingsDialog.getEditButton(this.owner));
            addCommand(SettingsDialog.getRemoveButton(this.owner));
        }

        addCommand(SettingsDialog.getHelpButton(this.owner));

        if (names.length > 0) {
            addItem(SettingsDialog.getSelectButton(this.owner));
        }
    }

    static SettingsDialog getOwner(final ProxyGatesPanel panel) {
        return panel.owner;
    }

    static void showProxy(final ProxyGatesPanel panel, final ConfigNode item) {
        panel.showProxy(item);
    }

}
