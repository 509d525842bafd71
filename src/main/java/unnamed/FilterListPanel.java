/*
 * Lists the saved file filters and lets the user add, edit, remove, inspect or apply one. refresh
 * rebuilds the content from FileFilter.getAll together with the button set; when called off the
 * dispatch thread it reposts itself through ReloadPanel. handle routes each button to the parent
 * panel, a help dialog, an edit dialog from createEditPanel, a queued FilterAction, or a
 * properties message. The same Button instances are placed in the list panel, the edit dialog and
 * the properties message, and the static accessors at the bottom expose them and createEditPanel
 * to other classes in the package.
 */
package unnamed;

import app.layout.standard.BoxLayout;

import event.UiEvent;
import event.EventHandler;

/**
 * List panel for file filters.
 *
 * @see FileFilter
 *
 */
public class FilterListPanel extends AbstractPanel implements EventHandler {

    private final AuthDialog parentPanel;
    private Button helpButton;
    private Button applyButton;
    private Button backButton;
    private Button removeButton;
    private Button editButton;
    private Button newButton;
    private Button saveButton;
    private Button propertiesButton;

    /**
     * Create a new file filter list panel.
     *
     * @param app Application instance
     * @param parent Parent panel
     */
    public FilterListPanel(SyncApplication app, AuthDialog parent) {
        super(app, -1);
        this.parentPanel = parent;

        setTitle("File Filter");

        this.helpButton = new Button("Help");
        this.applyButton = new Button("Apply");
        this.removeButton = new Button("Remove");
        this.editButton = new Button("Edit");
        this.newButton = new Button("New");
        this.saveButton = new Button("Save");
        this.propertiesButton = new Button("Properties");

        // The back button shows only the application's back image.
        this.backButton = new Button("Back", app.getBackImage());
        backButton.setIconOnly(true);

        // Content and buttons are built before this panel becomes its own listener.
        refresh();
        setListener(this);
    }

    /**
     * Refresh the panel layout.
     */
    public void refresh() {
        // Off the dispatch thread nothing is changed here; the work is queued with invokeLater and
        // the method returns at once.
        if (!App.getInstance().isDispatchThread()) {
            App.getInstance().invokeLater(new ReloadPanel(this));
            return;
        }
        super.removeAllItems();

        // A null result from getAll leaves the content empty.
        FileFilter[] all = FileFilter.getAll();
        if (all != null) {
            for (int i = 0; i < all.length; i++) {
                getContent().add(all[i]);
            }
        }

        // The buttons are rebuilt on every refresh. With no filters only back, help and new are
        // added, because remove and edit need items to act on.
        clearItems();
        addItem(backButton);
        addItem(helpButton);

        if (getContent().getItemCount() > 0) {
            addItem(removeButton);
            addItem(editButton);
        }
        addItem(newButton);

        // Apply is offered only when the parent is a FileBrowserPanel and there are filters, which
        // matches the cast handle makes on apply.
        if ((parentPanel instanceof FileBrowserPanel) && (getContent().getItemCount() > 0)) {
            addItem(applyButton);
        }

        // Properties is added as a command, not as an item like the other buttons.
        addCommand(propertiesButton);
    }

    /**
     * Handle panel action events.
     *
     * @param event ActionEvent event
     */
    public void handle(UiEvent event) {
        Button source = event.getComponent();
        // Events that carry no button are ignored.
        if (source == null) {
            return;
        }

        FileFilter selected;
        if (source == backButton) {
            parentPanel.show();

        } else if (source == helpButton) {
            HelpDialog helpDialog = new HelpDialog(getContext(), this);
            helpDialog.setResourceMap(getContext().getResourceMap());
            helpDialog.show();
            helpDialog.load("/dox/filefilterlist.dox");

        } else if (source == applyButton) {
            // Apply, edit, remove and properties each need a selected filter and do nothing
            // without one.
            selected = (FileFilter) getContent().getSelectedItem();
            if (selected == null) {
                return;
            }
            ((FileBrowserPanel) parentPanel).setFilter(selected);
            parentPanel.show();

        } else if (source == newButton) {
            // A null filter makes createEditPanel fill the form with defaults for a new filter.
            createEditPanel(null, this).show();

        } else if (source == editButton) {
            selected = (FileFilter) getContent().getSelectedItem();
            if (selected == null) {
                return;
            }
            createEditPanel(selected, this).show();

        } else if (source == removeButton) {
            selected = (FileFilter) getContent().getSelectedItem();
            if (selected == null) {
                return;
            }
            // Removal is not done here; it is queued on the Dispatcher as a FilterAction built
            // with the selected filter, the code 3 and this panel.
            Dispatcher.getInstance().execute(new FilterAction(
                    getContext(), selected, null, 3, this, this));

        } else if (source == propertiesButton) {
            selected = (FileFilter) getContent().getSelectedItem();
            if (selected == null) {
                return;
            }
            showProperties(selected);
        }
    }

    /**
     * Display filter properties options in a modal dialog
     *
     * @param filter FileFilter
     */
    private void showProperties(FileFilter filter) {
        // Shows a message titled with the filter's string, with no close button and empty input
        // text. It reuses the panel's own back, apply and edit buttons, so PropertiesListener can
        // match them by reference, and apply appears only for a FileBrowserPanel parent.
        MessagePanel messagePanel = new MessagePanel(getContext());
        messagePanel.setShowCloseButton(false);
        messagePanel.setInput("");
        messagePanel.setTitle(filter.toString());
        messagePanel.addItem(backButton);
        if (parentPanel instanceof FileBrowserPanel) {
            messagePanel.addItem(applyButton);
        }
        messagePanel.addItem(editButton);
        messagePanel.setListener(new PropertiesListener(this, filter));
        messagePanel.show();
    }

    /**
     * Create the dialog for editing a filter, or for a new one if filter is <code>null</code>.
     *
     * @param filter FileFilter to edit, may be <code>null</code>
     * @param owner panel that owns the dialog
     * @return the dialog
     */
    private AuthDialog createEditPanel(FileFilter filter, FilterListPanel owner) {
        // Non-modal dialog with back, help and save, plus a form stacked with BoxLayout(2).
        AuthDialog dialog = new AuthDialog(getContext());
        dialog.setModal(false);
        dialog.setTitle("Edit filter");
        dialog.setBackCommand(backButton);

        dialog.addItem(backButton);
        dialog.addItem(helpButton);
        dialog.addItem(saveButton);

        PaintListener formPanel = new PaintListener();
        formPanel.setLayout(new BoxLayout(2));
        formPanel.setOpaque(true);
        formPanel.setBordered(false);

        TextLabel label = new TextLabel("Filter string:");
        label.getStyle().setRenderer(TextRenderer.getDefault());
        formPanel.addItem(label);

        TextFieldItem filterText = EditableField.create();
        filterText.getStyle().setRenderer(TextRenderer.getDefault());
        filterText.setRows(1);
        filterText.setColumns(3);
        filterText.setEditable(true);
        // For a new filter the form starts with empty text, Files checked and Directories
        // unchecked. For an existing one the fields show its name and its two include flags.
        filterText.setText((filter == null) ? "" : filter.getName());
        formPanel.addItem(filterText);

        CheckBoxWidget filesBox = new CheckBoxWidget("Files");
        filesBox.getStyle().setRenderer(TextRenderer.getDefault());
        filesBox.setSelected((filter == null) ? true : filter.includesFiles());
        formPanel.addItem(filesBox);

        CheckBoxWidget dirsBox = new CheckBoxWidget("Directories");
        dirsBox.getStyle().setRenderer(TextRenderer.getDefault());
        dirsBox.setSelected((filter == null) ? false : filter.includesDirs());
        formPanel.addItem(dirsBox);

        dialog.setModal(false);
        formPanel.setBordered(false);
        formPanel.setOpaque(true);
        dialog.add("Center", formPanel);

        // The listener receives the three input widgets, the edited filter (null for a new one),
        // the owner and the dialog itself.
        dialog.setListener(new FilterPanelListener(this,
                dirsBox, filesBox, filterText, filter, owner, dialog));
        return dialog;
    }

    /**
     * Package-level accessors expose the private buttons, the parent panel and createEditPanel to
     * other classes in this package.
     */
    static Button getBackButton(FilterListPanel panel) {
        return panel.backButton;
    }

    static Button getApplyButton(FilterListPanel panel) {
        return panel.applyButton;
    }

    static AuthDialog getParentPanel(FilterListPanel panel) {
        return panel.parentPanel;
    }

    static Button getEditButton(FilterListPanel panel) {
        return panel.editButton;
    }

    static AuthDialog buildEditPanel(FilterListPanel panel, FileFilter filter, FilterListPanel owner) {
        return panel.createEditPanel(filter, owner);
    }

    static Button getRemoveButton(FilterListPanel panel) {
        return panel.removeButton;
    }

    static Button getSaveButton(FilterListPanel panel) {
        return panel.saveButton;
    }

    static Button getHelpButton(FilterListPanel panel) {
        return panel.helpButton;
    }
}
