/*
 * Builds the settings menu and the screens it opens: a password input, a protocol chooser, a
 * miscellaneous settings form and an editor for configuration nodes. The constructor fills the
 * menu and passes its events to a SettingsListener. The other listeners reach this dialog's shared
 * buttons and screen factories through the static accessors at the end. createMiscSettingsScreen
 * loads each widget from an AppContext key, and saveSettings writes the same keys back;
 * saveSettings reads widget fields that only that screen sets, so the screen must be built first.
 */
package unnamed;

import app.layout.standard.BorderLayout;
import app.layout.standard.BoxLayout;
import app.layout.standard.GridLayout;

/**
 * Settings screen that handles password setting, etc.
 *
 */
public class SettingsDialog extends AbstractPanel {

	/**
	 * Also handed to the listener classes through getLogger.
	 */
	private final static Logger logger = Logger.getLogger(SettingsDialog.class);

	/**
	 * Each Button is created once and added to every screen this class builds, so one instance
	 * stands for the same command on all of them.
	 */
	private Button helpButton;
	private Button backButton;
	private Button selectButton;
	private Button saveButton;
	private Button newButton;
	private Button removeButton;
	private Button editButton;
	private Button propertiesButton;
	private Button importButton;
	/**
	 * Passed to the menu's SettingsListener and exposed through getParentScreen.
	 */
	private AuthDialog parentScreen;
	/**
	 * These widget fields stay null until createMiscSettingsScreen runs. networkingList,
	 * nativeTextInputBox, reverseSoftbuttonsBox and connectorField also stay null when their
	 * device conditions are false.
	 */
	private TextArea connectorField;
	private TextArea pageSizeField;
	private TextArea maxSyncTimeField;
	private ComboBoxWidget logLevelList;
	private ComboBoxWidget fontSizeList;
	private ComboBoxWidget networkingList;
	private CheckBoxWidget pauseMinimizedBox;
	private CheckBoxWidget nativeTextInputBox;
	private CheckBoxWidget bugReportsBox;
	private CheckBoxWidget exitOptionsBox;
	private CheckBoxWidget reverseSoftbuttonsBox;
	private CheckBoxWidget smoothScrollBox;

	/**
	 * Creates the screen
	 */
	public SettingsDialog(SyncApplication app, AuthDialog parentScreen) {
		super(app, 3);

		setTitle("Settings");

		this.parentScreen = parentScreen;
		this.helpButton = new Button("Help");
		this.selectButton = new Button("Select");
		// Back is the primary button and is registered below both as the back command and as an
		// ordinary command.
		this.backButton = new Button("Back", app.getBackImage());
		this.backButton.setPrimary(true);
		this.saveButton = new Button("Save");
		this.newButton = new Button("New");
		this.removeButton = new Button("Remove");
		this.editButton = new Button("Edit");
		this.propertiesButton = new Button("Properties");
		this.importButton = new Button("Import");

		setBackCommand(this.backButton);
		addElement(this.selectButton);

		addCommand(this.backButton);
		addCommand(this.helpButton);
		addCommand(this.selectButton);

		// The first three entries are always present. Later entries depend on the product name and
		// on the SSH and SSL features, so the list length and the position of those entries vary.
		getContent().add(new NamedItem("Password", getContext().getSettingsImage()));
		getContent().add(new NamedItem("Misc. Settings", getContext().getSettingsImage()));
		getContent().add(new NamedItem("File Filter", getContext().getSettingsImage()));
		if (AppContext.app.getProductName().equals("PaderSyncFM")) {
			getContent().add(new NamedItem("Proxies/Gates", getContext().getSettingsImage()));
		}
		if (AppContext.app.hasSshFeature()) {
			getContent().add(new NamedItem("SSH Known Hosts", getContext().getSettingsImage()));
			getContent().add(new NamedItem("SSH Keys", getContext().getSettingsImage()));
		}
		if (AppContext.app.hasSslFeature()) {
			getContent().add(new NamedItem("SSL Certificates", getContext().getSettingsImage()));
		}
		setListener(new SettingsListener(this, parentScreen));
	}

	/**
	 * Builds a new password screen on each call, reusing the shared back, save and help buttons.
	 * Its handler gets both this dialog and the new screen.
	 */
	private InputDialog createPasswordScreen() {
		InputDialog screen = new InputDialog(getContext(), "Password",
		                                     "Enter your new password and click 'Save'.  Do not forget this password or you will not be able to access this application!", true);

		screen.addItem(this.backButton);
		screen.addItem(this.saveButton);
		screen.addItem(this.helpButton);
		screen.setListener(new PasswordDialogHandler(this, screen));
		return screen;
	}

	/**
	 * Lists five fixed protocol entries on a fresh panel. ProtocolListener receives the
	 * configurable to be changed and the panel itself.
	 */
	private AuthDialog createProtocolScreen(Configurable configurable) {
		AbstractPanel protocolPanel = new AbstractPanel(getContext(), 11);

		protocolPanel.setTitle("Protocol");

		protocolPanel.getContent().add(
		        new NamedItem("SSH Gate", getContext().getBookmarksImage()));
		protocolPanel.getContent().add(
		        new NamedItem("HTTP", getContext().getBookmarksImage()));
		protocolPanel.getContent().add(
		        new NamedItem("HTTPS", getContext().getBookmarksImage()));
		protocolPanel.getContent().add(
		        new NamedItem("SOCKS 4a", getContext().getBookmarksImage()));
		protocolPanel.getContent().add(
		        new NamedItem("SOCKS 5", getContext().getBookmarksImage()));
		protocolPanel.setBackCommand(this.backButton);
		protocolPanel.addElement(this.selectButton);
		protocolPanel.addCommand(this.backButton);
		protocolPanel.addCommand(this.selectButton);
		protocolPanel.setListener(new ProtocolListener(this, configurable, protocolPanel));
		return protocolPanel;
	}

	/**
	 * Create the misc settings screen.
	 */
	public AuthDialog createMiscSettingsScreen() {
		// Each call builds new widgets and overwrites the widget fields, so saveSettings always
		// reads the most recently built form.
		AuthDialog miscScreen = new AuthDialog(getContext());

		miscScreen.setTitle("Misc. Settings");

		PaintListener panel = new PaintListener();
		panel.getStyle().setRenderer(TextRenderer.getDefault());
		panel.setSpaced(true);
		panel.setBordered(false);

		miscScreen.setShowTitle(false);
		panel.setLayout(new BoxLayout(2));

        String[] fontSizes = {"SMALL", "MEDIUM", "LARGE"};
        this.fontSizeList = new ComboBoxWidget(fontSizes);
		// Key _34 holds the index that saveSettings stores from this list's selection, e.g. 1 for
		// MEDIUM.
		this.fontSizeList.setRowCount(((Integer)AppContext.get("_34")).intValue());
        panel.add(createFieldRow("Font size", new Bounds[] {this.fontSizeList}, false));

        String[] logLevels = { "TRACE", "DEBUG", 
        					   "INFO", "WARN", 
        					   "ERROR", "NO LOG"   };
		this.logLevelList = new ComboBoxWidget(logLevels);
		// Key _36 likewise holds a saved index into logLevels, e.g. 4 for ERROR.
		this.logLevelList.setRowCount(((Integer)AppContext.get("_36")).intValue());
        this.logLevelList.getStyle().setRenderer(TextRenderer.getDefault());
        panel.add(createFieldRow(Messages.getMessage(306), new Bounds[] {this.logLevelList}, false));

        this.pageSizeField = EditableField.create();
        this.pageSizeField.setCursorPosition(2);
        this.pageSizeField.getStyle().setRenderer(TextRenderer.getDefault());
        // Shows the stored page size; saveSettings only keeps values from 30 to 2500.
        this.pageSizeField.setText(Integer.toString(((Integer)AppContext.get("_3")).intValue()));
        panel.add(createFieldRow(Messages.getMessage(307), new Bounds[] {this.pageSizeField}, false));

		// The networking list exists only on devices that support networking; saveSettings checks
		// the same condition before reading it.
		if (ByteCodec.supportsNetworking()) {
            String[] networkingModes = {"DEFAULT", "BES/MDS", "BIS-B", "DIRECT TCP", "WIFI"};
            this.networkingList = new ComboBoxWidget(networkingModes);
			this.networkingList.setRowCount(((Integer)AppContext.get("_62")).intValue());
            this.networkingList.getStyle().setRenderer(TextRenderer.getDefault());
            panel.add(createFieldRow("Networking", new Bounds[] {this.networkingList}, false));
		}

		this.maxSyncTimeField = EditableField.create();
    	this.maxSyncTimeField.setCursorPosition(2);
	    this.maxSyncTimeField.getStyle().setRenderer(TextRenderer.getDefault());
        this.maxSyncTimeField.setText(Integer.toString(((Integer)AppContext.get("_59")).intValue()));
        panel.add(createFieldRow("Max sync time", new Bounds[] {this.maxSyncTimeField}, false));

	    this.smoothScrollBox = new CheckBoxWidget("Smooth scrolling");
	    this.smoothScrollBox.getStyle().setRenderer(TextRenderer.getDefault());    	    	    
        this.smoothScrollBox.setSelected(AppContext.getBoolean("_68"));
	    panel.add(this.smoothScrollBox);

	    this.pauseMinimizedBox = new CheckBoxWidget("Pause when minimized");
	    this.pauseMinimizedBox.getStyle().setRenderer(TextRenderer.getDefault());    	    	    
        // Key _54 is kept as an Integer where 1 means selected.
        this.pauseMinimizedBox.setSelected(((Integer)AppContext.get("_54")).intValue() == 1);
	    panel.add(this.pauseMinimizedBox);

		// This condition matches the one in saveSettings, so the box is read only when it was
		// created.
		if (!ByteCodec.isLimitedDevice() && !ByteCodec.supportsNetworking()) {
		    this.nativeTextInputBox = new CheckBoxWidget("Native text input");
		    // Key _55 is inverted: a stored 0 checks the box, and saveSettings writes 0 when it is
		    // selected.
		    this.nativeTextInputBox.setSelected(((Integer)AppContext.get("_55")).intValue() == 0);
		    this.nativeTextInputBox.getStyle().setRenderer(TextRenderer.getDefault());
		    panel.add(this.nativeTextInputBox);
		}
        
	    this.bugReportsBox = new CheckBoxWidget("Enable bug reports");		
	    this.bugReportsBox.getStyle().setRenderer(TextRenderer.getDefault());	    
        this.bugReportsBox.setSelected(((Integer)AppContext.get("_56")).intValue() == 1);
	    panel.add(this.bugReportsBox);

	    this.exitOptionsBox = new CheckBoxWidget("Exit options");
	    this.exitOptionsBox.getStyle().setRenderer(TextRenderer.getDefault());	    
        this.exitOptionsBox.setSelected(AppContext.getBoolean("_57"));
	    panel.add(this.exitOptionsBox);
	    
	    // Added only when getScreenType reports 2; saveSettings uses the same test.
	    if (getScreenType() == 2) {
		    this.reverseSoftbuttonsBox = new CheckBoxWidget("Reverse softbuttons");
		    this.reverseSoftbuttonsBox.getStyle().setRenderer(TextRenderer.getDefault());		    
	        this.reverseSoftbuttonsBox.setSelected(AppContext.getBoolean("_58"));
		    panel.add(this.reverseSoftbuttonsBox);
	    }
        
	    // The connector field is left out on limited devices, and saveSettings skips key _28 under
	    // the same test.
	    if (!ByteCodec.isLimitedDevice()) {
	        this.connectorField = EditableField.create();
	        this.connectorField.setCursorPosition(0);
	        this.connectorField.getStyle().setRenderer(TextRenderer.getDefault());
	        this.connectorField.setText((String)AppContext.get("_28"));
	        panel.add(createFieldRow("Connector options", new Bounds[] {this.connectorField}, false));
	    }
		miscScreen.add("Center", panel);

		miscScreen.addCommand(this.backButton);
		miscScreen.setBackCommand(this.backButton);
		miscScreen.addCommand(this.helpButton);
		miscScreen.addCommand(this.saveButton);
		miscScreen.setListener(new MiscSettingsListener(this, miscScreen));
		return miscScreen;
	}

	/**
	 * Create the editor screen for a configuration node.
	 */
	private AuthDialog createEditScreen(ConfigNode node, Configurable configurable,
	                                      boolean isNew) {
		AuthDialog editScreen = new AuthDialog(getContext());
		editScreen.setTitle(ConfigNode.typeName(node.getType()));
		editScreen.setBackCommand(this.backButton);
		editScreen.addCommand(this.backButton);
		editScreen.addCommand(this.helpButton);
		editScreen.addCommand(this.saveButton);

		String alias = node.get(ConfigNode.NAME);
		// The name is read before the panel can change the node and is passed to the handler
		// together with the node.
		ServerSettingsPanel panel = new ServerSettingsPanel(getContext(), node, true);

		// Only an existing node restores its saved profile snapshot; a new node keeps the panel's
		// initial state.
		if (!isNew) {
			panel.restoreProfileSnapshot();
		}
		panel.setEnabled(false);
		panel.setShowTitle(true);
		editScreen.setShowTitle(false);
		editScreen.add("Center", panel);
		editScreen.setListener(new GatewayActionHandler(this, panel, configurable, isNew,
															alias, editScreen, node));
		return editScreen;
	}

	/**
	 * Writes the form back key by key, in order. The font size, log level and networking keys are
	 * stored before any validation, so a CodedException2 for a bad page size or max sync time
	 * leaves them already written. Code 52 marks an empty field and code 84 one that is not an
	 * integer, and each carries the field's name.
	 */
	public final void saveSettings() throws CodedException2 {
		AppContext.put("_34", new Integer(this.fontSizeList.getSelectedIndex()));
		// Runs right after key _34 is stored, so it sees the new font-size index.
		getContext().loadTextRenderer();

		AppContext.put("_36", new Integer(this.logLevelList.getSelectedIndex()));
		if (ByteCodec.supportsNetworking()) {
			AppContext.put("_62", new Integer(this.networkingList.getSelectedIndex()));
		}
		try {
			if (this.pageSizeField.getText().trim().length() == 0) {
				throw new CodedException2(52, Messages.getMessage(307));
			}
			int size = Integer.parseInt(this.pageSizeField.getText().trim());

			// Out-of-range sizes fall back to 100 without an error, e.g. 20 or 3000 become 100,
			// while 30 and 2500 are kept.
			if ((size < 30) || (size > 2500)) {
				size = 100;
			}
			AppContext.put("_3", new Integer(size));
		} catch (NumberFormatException e) {
			throw new CodedException2(84, Messages.getMessage(307));
		}
		try {
			if (this.maxSyncTimeField.getText().trim().length() == 0) {
				throw new CodedException2(52, " Max sync time");
			}
			// Any integer is accepted here, including zero and negative values.
			int time = Integer.parseInt(this.maxSyncTimeField.getText().trim());

			AppContext.put("_59", new Integer(time));
		} catch (NumberFormatException e) {
			throw new CodedException2(84, " Max sync time");
		}
		AppContext.put("_68", this.smoothScrollBox.isSelected() ? new Integer(1) : new Integer(0));
		AppContext.put("_54", this.pauseMinimizedBox.isSelected() ? new Integer(1) : new Integer(0));

		if (!ByteCodec.isLimitedDevice() && !ByteCodec.supportsNetworking()) {
			AppContext.put("_55", this.nativeTextInputBox.isSelected()
					                          ? new Integer(0) : new Integer(1));
		}
		
		if (!ByteCodec.isLimitedDevice()) {
			// Newlines are stripped before storing, since the text area can hold several lines.
			AppContext.put("_28", removeNewlines(this.connectorField.getText()));
		}
		AppContext.put("_56", this.bugReportsBox.isSelected() ? new Integer(1) : new Integer(0));
	
		AppContext.put("_57", this.exitOptionsBox.isSelected());
	
		if (getScreenType() == 2) {
		AppContext.put("_58", this.reverseSoftbuttonsBox.isSelected());
		}
	}

	/**
	 * 2 when the device's two soft buttons can be swapped ("Reverse softbuttons").
	 */
	private int getScreenType() {
		// The value is compared with 2 where the misc form is built and where it is saved.
		return ByteCodec.canReverseSoftButtons() ? 2 : 0;
	}

	/**
	 * Remove newline characters from input param
	 *
	 * @param str the string to be fixed
	 */
	private String removeNewlines(String str) {
		// Each pass trims both ends and then deletes the first '\n' that remains. For example, "
		// a\nb " becomes "a\nb" and then "ab". Carriage returns inside the text are kept, because
		// only the ends are trimmed.
		String output = str;

		while (true) {
			output = output.trim();
			int newlinePosition = output.indexOf('\n');
			if ((newlinePosition == -1) || (output.length() == 0)) {
				break;
			}
			output = output.substring(0, newlinePosition) + output.substring(newlinePosition + 1);
		}
		return output;
	}

	/**
	 * Create a field row
	 */
	private final PaintListener createFieldRow(String msg, Bounds[] fields, boolean required) {
		// Puts the label above the field; two or more fields are stacked in a one-column grid. The
		// array needs at least one element, because a single field is taken from index 0. Every
		// caller here passes one field with required false.
		PaintListener row = new PaintListener(new BorderLayout());
		TextLabel labelField = new TextLabel();

		labelField.getStyle().setRenderer(TextRenderer.getDefault());
		labelField.setText(required ? (msg + " *") : msg);
		labelField.setFocusable(false);
		row.add("North", labelField);
		if (fields.length > 1) {
			PaintListener fieldPanel = new PaintListener(new GridLayout(fields.length, 1));

			for (int i = 0; i < fields.length; ++i) {
				fieldPanel.add(fields[i]);
			}
			row.add("Center", fieldPanel);
		} else {

			row.add("Center", fields[0]);
		}
		return row;
	}

	/*
	 * Accessors used by the listeners of the settings screens.
	 */

	static Button getBackButton(SettingsDialog dialog) {
		return dialog.backButton;
	}

	static Button getSelectButton(SettingsDialog dialog) {
		return dialog.selectButton;
	}

	/**
	 * Builds a new password screen on every call rather than returning a stored one.
	 */
	static InputDialog passwordScreenFor(SettingsDialog dialog) {
		return dialog.createPasswordScreen();
	}

	static Button getHelpButton(SettingsDialog dialog) {
		return dialog.helpButton;
	}

	static Button getSaveButton(SettingsDialog dialog) {
		return dialog.saveButton;
	}

	/**
	 * Lets a listener open the node editor, with isNew deciding whether the saved snapshot is
	 * restored.
	 */
	static AuthDialog editScreenFor(SettingsDialog dialog, ConfigNode node, Configurable configurable, boolean isNew) {
		return dialog.createEditScreen(node, configurable, isNew);
	}

	static Logger getLogger() {
		return logger;
	}

	static Button getPropertiesButton(SettingsDialog dialog) {
		return dialog.propertiesButton;
	}

	static Button getRemoveButton(SettingsDialog dialog) {
		return dialog.removeButton;
	}

	static Button getImportButton(SettingsDialog dialog) {
		return dialog.importButton;
	}

	static Button getNewButton(SettingsDialog dialog) {
		return dialog.newButton;
	}

	static AuthDialog protocolScreenFor(SettingsDialog dialog, Configurable configurable) {
		return dialog.createProtocolScreen(configurable);
	}

	static Button getEditButton(SettingsDialog dialog) {
		return dialog.editButton;
	}

	public AuthDialog getParentScreen() {
		return parentScreen;
	}
}
