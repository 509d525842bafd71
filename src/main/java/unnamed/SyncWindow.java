package unnamed;

import app.layout.standard.BorderLayout;
import app.layout.standard.BoxLayout;
import app.layout.standard.GridLayout;

import event.UiEvent;
import event.EventHandler;

public class SyncWindow extends AbstractPanel
        implements EventHandler, Configurable
{
    private static final Logger logger =
            Logger.getLogger(SyncWindow.class);
    private Button backButton;
    private Button helpButton;
    private Button propertiesButton;
    private Button saveButton;
    private Button newButton;
    private Button removeButton;
    private Button editButton;
    private Button startButton;
    /**
     * The screen shown again when Back is pressed.
     */
    private AuthDialog parentPanel;

    public SyncWindow(SyncApplication app, AuthDialog parentPanel)
    {
        super(app, 4);

        setTitle("Sync");
        this.parentPanel = parentPanel;

        helpButton = new Button("Help");
        propertiesButton = new Button("Properties");

        backButton = new Button("Back", app.getBackImage());
        backButton.setDefault(true);
        saveButton = new Button("Save");
        newButton = new Button("New");
        removeButton = new Button("Remove");
        editButton = new Button("Edit");
        startButton = new Button("Start");

        // Fills the list and toolbar before this window is attached as its own listener.
        rebuildToolbar();

        addActionListener(this);
    }

    public void rebuildToolbar()
    {
        // Clears existing entries so that repeated calls do not duplicate profiles.
        removeAllItems();

        String[] names = SyncConfig.getProfileNames();

        for (int x = 0; x < names.length; x++)
        {
            getContent().add
                (new NamedItem(names[x], getContext().getSyncImage()));
        }

        updateList();

        setBackCommand(backButton);
        addCommand(backButton);

        addCommand(helpButton);

        // Remove, Edit, Start and the Properties default command are offered only when at least
        // one profile exists; with none, only Back, Help and New are added.
        if (names.length > 0)
        {
            addCommand(removeButton);
            addCommand(editButton);
        }

        addCommand(newButton);

        if (names.length > 0)
        {
            setDefaultCommand(propertiesButton);
            addCommand(startButton);
        }
    }

    public void handle(UiEvent action)
    {
        Button widget = action.getComponent();

        if (widget != null)
        {
            if (widget == backButton)
            {
                parentPanel.show();
            }
            else if (widget == newButton)
            {
                createEditor(new SyncConfig()).show();
            }
            else if (widget == editButton)
            {
                // Each branch that needs a profile takes the selected item's text as the profile
                // name. If nothing is selected, or if remove, properties or start find no profile
                // by that name, nothing happens.
                Object selection = getContent().getSelectedItem();

                if (selection != null)
                {
                    createEditor(SyncConfig.getProfile(selection.toString())).show();
                }
            }
            else if (widget == removeButton)
            {
                Object selection = getContent().getSelectedItem();

                if (selection != null)
                {
                    SyncConfig section = SyncConfig.getProfile(selection.toString());

                    if (section != null)
                    {
                        // Removal runs through the Dispatcher as a SetupAction with code 1 and is
                        // given this window.
                        Dispatcher.getInstance().execute
                            (new SetupAction(getContext(), section,
                            1, this));
                    }
                }
            }
            else if (widget == propertiesButton)
            {
                Object selection = getContent().getSelectedItem();

                if (selection != null)
                {
                    SyncConfig section = SyncConfig.getProfile(selection.toString());

                    if (section != null)
                    {
                        showDetails(section);
                    }
                }
            }
            else if (widget == startButton)
            {
                Object selection = getContent().getSelectedItem();

                if (selection != null)
                {
                    SyncConfig section = SyncConfig.getProfile(selection.toString());

                    if (section != null)
                    {
                        // Starting runs the profile as a SyncJob through the same Dispatcher.
                        Dispatcher.getInstance().execute
                            (new SyncJob(getContext(), section));
                    }
                }
            }
            else if (widget == helpButton)
            {
                HelpDialog panel = new HelpDialog(getContext(), this);

                // The resource map is set before load, and the page loads after the dialog is
                // shown.
                panel.setResourceMap(getContext().getResourceMap());
                panel.show();
                panel.load("/dox/synclist.dox");
            }
        }
    }

    private void showDetails(SyncConfig section)
    {
        // The details view reuses this window's Back, Start and Edit buttons, and its
        // DetailsListener is given this window.
        MessagePanel preview = new MessagePanel(getContext());
        preview.setProgressVisible(false);
        preview.setTitle("");
        preview.setTitle(section.toString());
        preview.addCommand(backButton);
        preview.addCommand(startButton);
        preview.addCommand(editButton);
        preview.addActionListener(new DetailsListener(this));
        preview.show();
    }

    private final AuthDialog createEditor(SyncConfig section)
    {
        // The quality field and its checkbox are built here but added to the form only when a
        // conflict handler exists for the profile.
        TextFieldItem sizeField = EditableField.create();
        sizeField.setConstraint(2);
        CheckBoxWidget resize = new CheckBoxWidget("Image quality reduction");
        PaintListener sizePanel =
                createSection("Quality", new Bounds [] {sizeField}, true);

        AuthDialog editor = new AuthDialog(getContext());
        editor.setTitle("Sync");

        PaintListener fields = new PaintListener();

        fields.setLayout(new BoxLayout(2));
        fields.setScrollableY(false);

        TextFieldItem nameField = EditableField.create();
        nameField.getStyle().setRenderer(TextRenderer.getDefault());

        // A null profile gives an empty name field.
        nameField.setText(section == null ?
                    "" : section.getEntryName());

        fields.add(createSection("Name", new Bounds [] {nameField}, true));

        String [] names = ConfigNode.listNames();

        // Slot 0 holds "NONE" and the names follow, so combo position x maps to sources[x].
        // Example: names b and a, sorted to a and b, give NONE, a, b, so a stored source of b
        // selects position 2.
        String [] sources = new String[names.length + 1];
        sources [0] = "NONE";
        ByteCodec.sort(names);
        System.arraycopy(names, 0, sources, 1, names.length);

        ComboBoxWidget srcCombo = new ComboBoxWidget(sources);
        srcCombo.getStyle().setRenderer(TextRenderer.getDefault());

        fields.add(createSection("Source",
            new Bounds [] {srcCombo}, true));

        // Position 0 ("NONE") stays chosen when the stored source matches no name; the target
        // combo follows the same rule.
        srcCombo.setRowCount(0);
        String source = section.getSourceServer();

        for (int x = 0; x < sources.length; x++)
        {
            if (sources [x].equals(source))
            {
                srcCombo.setRowCount(x);
                break;
            }
        }

        ComboBoxWidget tgtCombo = new ComboBoxWidget(sources);
        tgtCombo.getStyle().setRenderer(TextRenderer.getDefault());

        fields.add(createSection("Target",
            new Bounds [] {tgtCombo}, true));

        tgtCombo.setRowCount(0);
        String target = section.getTargetServer();

        for (int x = 0; x < sources.length; x++)
        {
            if (sources [x].equals(target))
            {
                tgtCombo.setRowCount(x);
                break;
            }
        }

        FileFilter[] filters = FileFilter.getAll();
        // Filter choices use the same layout: "NONE" followed by each filter's name in getAll
        // order.
        String [] types = new String[filters.length + 1];

        types [0] = "NONE";

        for (int x = 0; x < filters.length; x++)
        {
            types [x + 1] = filters [x].getName();
        }

        ComboBoxWidget filterCombo = new ComboBoxWidget(types);
        filterCombo.getStyle().setRenderer(TextRenderer.getDefault());

        fields.add(createSection("Filter",
            new Bounds [] {filterCombo}, false));

        filterCombo.setRowCount(0);
        String filter = section.getSyncFilter();

        for (int x = 0; x < types.length; x++)
        {
            if (types [x].equals(filter))
            {
                filterCombo.setRowCount(x);
                break;
            }
        }

        CheckBoxWidget overwriteField = new CheckBoxWidget("Confirm overwrite");
        overwriteField.getStyle().setRenderer(TextRenderer.getDefault());

        overwriteField.setSelected(section.isAskBeforeOverwrite());

        CheckBoxWidget continuousField = new CheckBoxWidget("Run repeatedly");
        continuousField.getStyle().setRenderer(TextRenderer.getDefault());

        continuousField.setSelected(section.isContinuousSync());

        CheckBoxWidget moveField = new CheckBoxWidget("Move files");
        moveField.getStyle().setRenderer(TextRenderer.getDefault());

        moveField.setSelected(section.isMove());

        fields.add(overwriteField);

        // The repeat and move checkboxes are shown only when the product name differs from one
        // fixed name; the overwrite checkbox is always shown.
        if (!AppContext.app.getProductName().equals("PaderSyncFTP"))
        {
            fields.add(continuousField);
            fields.add(moveField);
        }

        // The move checkbox's listener receives the profile and the source combo.
        moveField.addActionListener(new HandlerChoiceListener(this, section, srcCombo));

        if (getContext().getConflictHandler(section) != null)
        {
            resize.setSelected(section.isQualityControl());

            fields.add(resize);

            // Without a profile, the quality value defaults to "80".
            sizeField.setText(section == null ? "80" : section.getQualityControlValue());

            fields.add(sizePanel);
        }

        editor.add("Center", fields);

        editor.setScrollableY(true);
        editor.setScrollableX(false);
        editor.addCommand(backButton);
        editor.addCommand(helpButton);
        editor.addCommand(saveButton);
        // The save listener is given every field and the editor, so one handler can reach all of
        // the form's values.
        editor.addActionListener(new SyncEditorListener
            (this, nameField, srcCombo, tgtCombo, section, filterCombo,
             overwriteField, continuousField, moveField, resize, sizeField,
             editor));

        return editor;
    }

    private final PaintListener createSection(
        String title, Bounds [] subLeaves, boolean topBorder)
    {
        // A title label goes on top and the content in the center.
        PaintListener outsider = new PaintListener(new BorderLayout());
        TextLabel header = new TextLabel();

        header.getStyle().setRenderer(TextRenderer.getDefault());
        header.setText(title);
        header.setFocusable(false);

        outsider.add("North", header);

        // At least one leaf is expected. Several leaves go into a one-column grid with one row
        // each, a single leaf is placed directly, and an empty array fails at subLeaves[0].
        if (subLeaves.length > 1)
        {
            PaintListener insider = new PaintListener(
                new GridLayout(subLeaves.length, 1));

            for (int x = 0; x < subLeaves.length; x++)
            {
                insider.add(subLeaves [x]);
            }

            outsider.add("Center", insider);
        }
        else
        {
            outsider.add("Center", subLeaves [0]);
        }

        return outsider;
    }

    /**
     * These static accessors give listener classes in the package access to the private buttons
     * and to createEditor.
     */
    static Button getBackButton(SyncWindow item)
    {
        return item.backButton;
    }

    static Button getStartButton(SyncWindow item)
    {
        return item.startButton;
    }

    static Button getEditButton(SyncWindow item)
    {
        return item.editButton;
    }

    static AuthDialog createEditorFor(SyncWindow item, SyncConfig section)
    {
        return item.createEditor(section);
    }

    static Button getRemoveButton(SyncWindow item)
    {
        return item.removeButton;
    }

    static Button getSaveButton(SyncWindow item)
    {
        return item.saveButton;
    }

    static Button getHelpButton(SyncWindow item)
    {
        return item.helpButton;
    }

    /**
     * The Configurable hook that ActionTask calls after its work; it rebuilds the list and toolbar
     * from the current profiles.
     */
    public void reload()
    {
        rebuildToolbar();
    }
}
