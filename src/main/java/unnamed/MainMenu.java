/*
 * Builds the top-level menu panel and handles its button events. The constructor fills a list of
 * named entries, adding Settings, Sync, Proxy and Logs only when no connection is open, then wires
 * the shared button fields as commands and registers itself as listener. handle matches the
 * pressed button by reference and, for Select, opens the screen named by the selected entry.
 * Factory methods build About, Logs, license and import dialogs that reuse the same button
 * instances, and static accessors expose those private buttons and the key-import factory to other
 * package code.
 */
package unnamed;

import event.EventHandler;
import event.UiEvent;

public class MainMenu extends AbstractPanel implements EventHandler {

    /**
     * The logger's debug level decides whether the Logs entry is offered, and its levels gate the
     * socket messages in logSocketStatus.
     */
    private static final Logger log = Logger.getLogger(MainMenu.class);

    /**
     * Created once per menu and shared with the dialogs built below; handle compares the pressed
     * component against these fields by reference, not by label.
     */
    private Button exitButton;
    private Button helpButton;
    private Button aboutButton;
    private Button selectButton;
    private Button backButton;
    private Button licenseKeyButton;
    private Button sendLogsButton;

    public MainMenu(SyncApplication context) {
        super(context, 0);
        setTitle(context.getProductName());
        // Entry names double as keys: handle dispatches on these exact strings, so renaming one
        // here needs the same change there.
        getContent().add(new NamedItem("File Systems", context.getFilesystemsImage()));
        getContent().add(new NamedItem("Bookmarks", context.getBookmarksImage()));
        // the remaining entries are only offered in the top-level mode
        if (Application.getConnectionCount() == 0) {
            getContent().add(new NamedItem("Settings", context.getSettingsImage()));
            getContent().add(new NamedItem("Sync", context.getSyncImage()));
            // This panel is only used to decide whether the Proxy entry is offered; handle builds
            // a fresh one when the entry is chosen.
            AuthDialog proxyPanel = context.createProxyPanel(this);
            if (proxyPanel != null) {
                getContent().add(new NamedItem("Proxy", context.getSyncImage()));
            }

            if (log.isDebugEnabled()) {
                getContent().add(new NamedItem("Logs", context.getLogImage()));
            }
        }

        // When the application flag is set, the exit button is an ExitConfirmAction, which handle
        // then leaves alone instead of destroying the context.
        exitButton = AppContext.getBoolean("_57") ? new ExitConfirmAction(this, "Exit", context.getExitImage(), context) : new Button("Exit", context.getExitImage());
        exitButton.setDefault(true);
        helpButton = new Button("Help");
        aboutButton = new Button("About");
        selectButton = new Button("Select");
        backButton = new Button("Back", context.getBackImage());
        backButton.setDefault(true);
        licenseKeyButton = new Button("License Key Import");
        sendLogsButton = new Button("Send Logs");

        // With an open connection the back command closes it; otherwise the back command is exit.
        // Only Help, About and Select are added as items.
        if (Application.getConnectionCount() > 0) {
            setBackCommand(backButton);
        } else {
            setBackCommand(exitButton);
        }
        addItem(helpButton);
        addItem(aboutButton);
        addItem(selectButton);
        setDefaultCommand(selectButton);

        setListener(this);
    }

    /**
     * When the dispatcher counts zero, logs the number of channels still open at info level, or
     * zero at debug level when none are open.
     */
    protected void logSocketStatus() {
        super.logSocketStatus();

        int sockets = Dispatcher.getInstance().getCount();
        if (sockets == 0) {
            BaseChannel[] channels = BaseChannel.getOpenConnections();
            if (channels != null && channels.length > 0 && log.isEnabled()) {
                log.info("open sockets " + channels.length);
            }
            if ((channels == null || channels.length == 0) && log.isDebugEnabled()) {
                log.debug("open sockets 0");
            }
        }
    }

    /**
     * Pairs new Cancel and Ok buttons with the menu's shared Help button; the listener receives
     * both new buttons, the caller's dialog and this dialog.
     */
    protected AuthDialog createLicenseDialog(AuthDialog authDialog) {
        final InputDialog dialog;
        dialog = new InputDialog(getContext(), "License Key", "Please enter your license key:", false);
        final Button cancelButton = new Button("Cancel", getContext().getExitImage());
        cancelButton.setDefault(true);
        final Button okButton = new Button("Ok", getContext().getOkImage());
        dialog.addItem(cancelButton);
        dialog.addItem(helpButton);
        dialog.addItem(okButton);
        dialog.setListener(new LicenseKeyListener(this, cancelButton, authDialog, okButton, dialog));
        return dialog;
    }

    /**
     * Lists the same two entries as the top of the main menu and uses the shared Back, Help and
     * Select buttons, with an ActionDispatcher given the caller's dialog and this panel.
     */
    protected AuthDialog createImportDialog(AuthDialog authDialog) {
        final AbstractPanel d;
        d = new AbstractPanel(getContext(), 0);
        d.getContent().add(new NamedItem("File Systems", getContext().getFilesystemsImage()));
        d.getContent().add(new NamedItem("Bookmarks", getContext().getBookmarksImage()));

        d.setTitle("Import file");
        d.setBackCommand(backButton);
        d.setDefaultCommand(selectButton);
        d.addItem(backButton);
        d.addItem(helpButton);
        d.addItem(selectButton);
        d.setListener(new ActionDispatcher(this, authDialog, d));
        return d;
    }

    /**
     * Its two entries have no image, and the panel is created with -1 where the other panels pass
     * 0; package code reaches it through openKeyImportDialog.
     */
    private AuthDialog createKeyImportDialog(MessagePanel dialog) {
        final AbstractPanel d;
        d = new AbstractPanel(getContext(), -1);
        d.getContent().add(new NamedItem("Enter Code", null));
        d.getContent().add(new NamedItem("Import Binary", null));

        d.setTitle("Import Key");
        d.setBackCommand(backButton);
        d.setDefaultCommand(selectButton);
        d.addItem(backButton);
        d.addItem(helpButton);
        d.addItem(selectButton);
        d.setListener(new LicenseActionListener(this, dialog, d));
        return d;
    }

    private MessagePanel createAboutDialog() {
        final MessagePanel dialog;
        dialog = new MessagePanel(getContext());
        dialog.setTitle("");
        dialog.setTitle(getContext().getAboutText());
        dialog.addItem(backButton);
        dialog.setBackCommand(backButton);
        // The License Key Import button is offered only when the context has no licensee and the
        // product name differs from one specific name.
        if (getContext().getLicensee() == null &&
                !getContext().getProductName().equals("PaderSyncFTP")) {
            dialog.addItem(licenseKeyButton);
        }
        dialog.setListener(new PanelActionListener(this, dialog));
        return dialog;
    }

    private MessagePanel createLogsDialog() {
        final MessagePanel dialog;
        dialog = new MessagePanel(getContext());
        dialog.setMaxItems(-1);
        dialog.setTitle("Logs:");
        // Flushing first puts lines still buffered by the logger into the snapshot; a null result
        // leaves the text empty, and the same array goes to the listener.
        Logger.flush();
        String[] lines = Logger.getLines();
        StringBuffer buf = new StringBuffer();
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                buf.append(lines[i]).append("\n");
            }
        }
        // The joined log text, one line per entry, becomes the panel's title, as the About text
        // does.
        dialog.setTitle(buf.toString());
        dialog.addItem(backButton);
        dialog.setBackCommand(backButton);
        dialog.addItem(helpButton);
        dialog.addItem(sendLogsButton);
        dialog.setListener(new LogsListener(this, lines, dialog));
        return dialog;
    }

    public void handle(UiEvent event) {
        Button widget = event.getComponent();
        if (widget == null) {
            return;
        }
        if (widget == exitButton) {
            // Nothing happens here for an ExitConfirmAction; only the plain exit button destroys
            // the context.
            if (!(widget instanceof ExitConfirmAction))
                super.getContext().destroy();
        } else if (widget == backButton) {
            Connection connection = Application.getCurrent();
            if (connection != null) {
                connection.close();
            }
        } else if (widget == helpButton) {
            HelpDialog dialog = new HelpDialog(getContext(), this);
            dialog.setResourceMap(getContext().getResourceMap());
            dialog.show();
            dialog.load("/dox/index.dox");
            return;
        } else if (widget == aboutButton) {
            MessagePanel dialog = createAboutDialog();
            dialog.show();
            return;
        } else if (widget == selectButton) {
            NamedItem named;
            // With no selected entry, handling ends without any action.
            named = (NamedItem) getContent().getSelectedItem();
            if (named == null) {
                return;
            }
            if (named.getName().equals("File Systems")) {
                ProtocolPanel chooser = new ProtocolPanel(getContext(), this);
                chooser.show();
            } else if (named.getName().equals("Bookmarks")) {
                BookmarksScreen bookmarksScreen = new BookmarksScreen(getContext(), this);
                bookmarksScreen.show();
            } else if (named.getName().equals("Settings")) {
                SettingsDialog dialog = new SettingsDialog(getContext(), this);
                dialog.show();
            } else if (named.getName().equals("Sync")) {
                SyncWindow dialog = new SyncWindow(getContext(), this);
                dialog.show();
            } else if (named.getName().equals("Proxy")) {
                AuthDialog proxyPanel = getContext().createProxyPanel(this);
                proxyPanel.show();
            } else if (named.getName().equals("Logs")) {
                MessagePanel dialog = createLogsDialog();
                dialog.show();
            }
        }
    }

    /**
     * Static accessors give other classes in the package access to the private shared buttons.
     */
    static Button getBackButton(MainMenu menu) {
        return menu.backButton;
    }

    static Button getHelpButton(MainMenu menu) {
        return menu.helpButton;
    }

    static Button getSelectButton(MainMenu menu) {
        return menu.selectButton;
    }

    static Button getLicenseKeyButton(MainMenu menu) {
        return menu.licenseKeyButton;
    }

    static Button getSendLogsButton(MainMenu menu) {
        return menu.sendLogsButton;
    }

    static AuthDialog openKeyImportDialog(MainMenu menu, MessagePanel dialog) {
        return menu.createKeyImportDialog(dialog);
    }
}
