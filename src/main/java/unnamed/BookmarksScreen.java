/*
 * Shows the saved server bookmarks as a sorted list and turns button presses on it into
 * navigation, property display, editing, removal and connection. The constructor creates every
 * button and the protocol chooser once, then fills the list via reloadList, which rebuilds the
 * items and decides which commands to offer. The same Button instances are attached to the
 * protocol, properties and edit screens and exposed through static accessors, so other handlers
 * can recognise a press by comparing against them. Import mode and open connections hide the
 * commands that change bookmarks.
 */
package unnamed;

import event.UiEvent;
import event.EventHandler;

public class BookmarksScreen extends AbstractPanel implements EventHandler, Configurable {
	private Button helpButton;
	private Button backButton;
	private Button propertiesButton;
	private Button saveButton;
	private Button newButton;
	private Button removeButton;
	private Button editButton;
	private Button connectButton;
	private Button selectButton;
	private Button extraButton;
	/**
	 * parentScreen is shown when Back is pressed, and protocolScreen is the protocol chooser,
	 * built once and reused for every New.
	 */
	private AuthDialog parentScreen;
	private AuthDialog protocolScreen;
	
	public BookmarksScreen(SyncApplication i18nApp, AuthDialog parentScreen) {
		super(i18nApp, 1);
		setTitle(Dispatcher.getInstance().isImportMode() ? "Import file" : "Bookmarks");
		this.parentScreen = parentScreen;
		this.helpButton = new Button("Help");
		this.propertiesButton = new Button("Properties");
		this.selectButton = new Button("Select");
		this.backButton = new Button("Back", i18nApp.getBackImage());
		this.backButton.setCancel(true);
		this.saveButton = new Button("Save");
		this.newButton = new Button("New");
		this.removeButton = new Button("Remove");
		this.editButton = new Button("Edit");
		this.connectButton = new Button("Connect");
		this.extraButton = new Button("Browse");
		// Must run after backButton and selectButton are assigned, because buildProtocolScreen
		// attaches both to the chooser and would otherwise attach nulls.
		this.protocolScreen = buildProtocolScreen();
		reloadList();
		setCommandListener(this);
	}

	public void reloadList() {
		// Reload later if the application is not ready yet
		if (!App.getInstance().isDispatchThread()) {
			App.getInstance().invokeLater(new ReloadListTask(this));
			return;
		}
		// Clearing first keeps a repeated reload from listing each bookmark twice.
		super.removeAllItems();
		String names[] = ConfigNode.listNames();
		// Names are sorted before the lookups, so the nodes are added in sorted name order.
		ByteCodec.sort(names);
		ConfigNode nodes[] = new ConfigNode[names.length];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = ConfigNode.find(names[i]);
		}
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].setIcon(getContext().getBookmarksImage());
			getContent().add(nodes[i]);
		}
		updateList();
		setBackCommand(backButton);
		addCommand(backButton);
		addCommand(helpButton);
		// Remove and Edit need at least one bookmark, no open connection and no import mode; with
		// three bookmarks and one open connection only Back, Help and Connect are added, plus
		// Properties as default.
		if (nodes.length > 0 && Application.getConnectionCount() == 0 && !Dispatcher.getInstance().isImportMode()) {
			addCommand(removeButton);
			addCommand(editButton);
		}
		// New does not depend on the list size, so it is also offered on an empty list.
		if (Application.getConnectionCount() == 0 && !Dispatcher.getInstance().isImportMode()) {
			addCommand(newButton);
		}
		if (nodes.length > 0) {
			addCommand(connectButton);
			// Connect and the default Properties command are only set up when there is something
			// selectable.
			setDefaultCommand(propertiesButton);
		}
	}

	public void handle(UiEvent actionEvent) {
		Button actionTarget = actionEvent.getComponent();
		if (actionTarget != null) {
			// The selection is read once for all branches and can be null, for example on an empty
			// list, so each branch that uses it checks first.
			ConfigNode node = (ConfigNode) getContent().getSelectedItem();
			if (actionTarget == backButton) {
				this.parentScreen.show();
			} else if (actionTarget == newButton) {
				this.protocolScreen.show();
			} else if (actionTarget == propertiesButton) {
				if (node != null) {
					showProperties(node);
				}
			} else if (actionTarget == editButton) {
				if (node != null) {
					// The edit screen gets node.copy() rather than the listed node, with addOrEdit
					// set to true.
					this.buildEditScreen(node.copy(), true).show();
				}
			} else if (actionTarget == removeButton) {
				if (node != null) {
					// Removal and connecting are not done here but handed to the Dispatcher as
					// tasks.
					Dispatcher.getInstance().execute(new RemoveTask(getContext(), node, this, this));
				}
			} else if (actionTarget == connectButton) {
				if (node != null) {
					Dispatcher.getInstance().execute(new ConnectTask(getContext(), node, this));
				}
			} else if( actionTarget == helpButton ) {
        HelpDialog help = new HelpDialog(getContext(),this);
        // The return screen is captured before show(), so it is the panel that was active when
        // Help was pressed.
        help.setReturnScreen(getContext().getActivePanel());
        help.show();                
        help.load("/dox/bookmarks.dox");
      }
		}
	}

	private void showProperties(ConfigNode node) {
		MessagePanel preferencePanel = new MessagePanel(getContext());
		preferencePanel.setEditable(false);
		preferencePanel.setTitle("");
		preferencePanel.setTitle(node.toString());
		preferencePanel.addCommand(backButton);
		preferencePanel.addCommand(connectButton);
		// Edit is offered under the same two conditions used in reloadList; the panel's commands
		// go to a ButtonActionListener bound to this node.
		if (Application.getConnectionCount() == 0) {
			if (!Dispatcher.getInstance().isImportMode()) {
				preferencePanel.addCommand(editButton);
			}
		}
		preferencePanel.setCommandListener(new ButtonActionListener(this, node));
		preferencePanel.show();
	}

	private AuthDialog buildProtocolScreen() {
		AbstractPanel protocolPanel = new AbstractPanel(getContext(), 7);
		String protocols[] = getContext().getProtocolNames();
		for (int i = 0; i < protocols.length; i++) {
			// One item per protocol name, in the order getProtocolNames returns them.
			protocolPanel.getContent().add(new NamedItem(protocols[i], getContext().getFilesystemsImage()));
		}
		protocolPanel.setTitle(Dispatcher.getInstance().isImportMode() ? "Import file" : "Protocol");
		protocolPanel.setBackCommand(backButton);
		protocolPanel.setDefaultCommand(selectButton);
		protocolPanel.addCommand(backButton);
		protocolPanel.addCommand(selectButton);
		protocolPanel.setCommandListener(new ButtonHandler(this, protocolPanel));
		return protocolPanel;
	}

	private AuthDialog buildEditScreen(ConfigNode node, boolean addOrEdit) {
		AuthDialog settingsScreen = new AuthDialog(this.getContext());
		settingsScreen.setTitle(ConfigNode.typeName(node.getType()));
		settingsScreen.setBackCommand(backButton);
		settingsScreen.setDefaultCommand(null);
		settingsScreen.addCommand(backButton);
		settingsScreen.addCommand(helpButton);
		settingsScreen.addCommand(saveButton);
		// Browse picks the base directory on the server itself.
		if (!node.isNoPath() && !node.isNoRoot())
			settingsScreen.addCommand(extraButton);
		// The name is read before the settings panel is created and handed to the handler with the
		// node as oldname.
		String oldname = node.get(ConfigNode.NAME);
		ServerSettingsPanel settingsPanel = new ServerSettingsPanel(getContext(), node, true);
		// Only when addOrEdit is false is the profile snapshot restored into the panel.
		if (addOrEdit == false)
			settingsPanel.restoreProfileSnapshot();
		settingsPanel.setShowTitle(false);
		settingsPanel.setFillWidth(true);
		settingsScreen.setScrollableY(false);
		settingsScreen.add("Center", settingsPanel);
		settingsScreen.show();
		// The handler receives the panel, the node, the old name and the screen, so Save, Browse
		// and Back can be resolved there.
		settingsScreen.setCommandListener(new ConnectionTypeHandler(this, settingsPanel, addOrEdit, oldname, node, settingsScreen));
		return settingsScreen;
	}

	public void reload() {
		reloadList();
	}

	Button getBackButton() {
		return backButton;
	}

	Button getSelectButton() {
		return selectButton;
	}

	/**
	 * These package-level static accessors let helper classes reach the private edit-screen
	 * builder and the shared buttons.
	 */
	static AuthDialog createEditScreen(BookmarksScreen screen, ConfigNode node, boolean addOrEdit) {
		return screen.buildEditScreen(node, addOrEdit);
	}

	static Button getBackButton(BookmarksScreen screen) {
		return screen.backButton;
	}

	static Button getEditButton(BookmarksScreen screen) {
		return screen.editButton;
	}

	static Button getRemoveButton(BookmarksScreen screen) {
		return screen.removeButton;
	}

	static Button getConnectButton(BookmarksScreen screen) {
		return screen.connectButton;
	}

	static Button getSaveButton(BookmarksScreen screen) {
		return screen.saveButton;
	}

	static Button getExtraButton(BookmarksScreen screen) {
		return screen.extraButton;
	}

	static Button getHelpButton(BookmarksScreen screen) {
		return screen.helpButton;
	}
}
