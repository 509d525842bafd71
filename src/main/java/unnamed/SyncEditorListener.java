package unnamed;

import event.UiEvent;
import event.EventHandler;

/**
 * Handles the buttons of the synchronization settings window.
 *
 */
class SyncEditorListener implements EventHandler {

    private final TextFieldItem nameField;
    private final ComboBoxWidget sourceCombo;
    private final ComboBoxWidget targetCombo;
    private final SyncConfig filter;
    private final ComboBoxWidget typeCombo;
    private final CheckBoxWidget filesCheck;
    private final CheckBoxWidget dirsCheck;
    private final CheckBoxWidget hiddenCheck;
    private final CheckBoxWidget recursiveCheck;
    private final TextFieldItem limitField;
    private final AuthDialog dialog;
    private final SyncWindow owner;

    SyncEditorListener(SyncWindow owner, TextFieldItem nameField,
            ComboBoxWidget sourceCombo,
            ComboBoxWidget targetCombo,
            SyncConfig filter, ComboBoxWidget typeCombo,
            CheckBoxWidget filesCheck, CheckBoxWidget dirsCheck, CheckBoxWidget hiddenCheck,
            CheckBoxWidget recursiveCheck, TextFieldItem limit, AuthDialog dialog) {
        this.owner = owner;
        this.nameField = nameField;
        this.sourceCombo = sourceCombo;
        this.targetCombo = targetCombo;
        this.filter = new SyncConfig(filter.getSettings());
        this.typeCombo = typeCombo;
        this.filesCheck = filesCheck;
        this.dirsCheck = dirsCheck;
        this.hiddenCheck = hiddenCheck;
        this.recursiveCheck = recursiveCheck;
        this.limitField = limit;
        this.dialog = dialog;
    }

    /**
     * Handle the back, save and help buttons.
     *
     * @param event ActionEvent
     */
    public void handle(UiEvent event) {
        Button source = event.getComponent();
        if (source == null) {
            return;
        }
        Button button = source;
        if (button == SyncWindow.getBackButton(owner)) {
            owner.show();

        } else if (button == SyncWindow.getSaveButton(owner)) {
            // validate the input, then store it and dispatch the setup action
            if (nameField.getText().trim().length() == 0) {
                owner.showMessage("Error", "Invalid empty field: Name");
                return;
            }
            if (nameField.getText().trim().equals("NONE")) {
                owner.showMessage("Error", "Invalid input: NONE");
                return;
            }
            if ((sourceCombo.getSelectedIndex() == 0) || (targetCombo.getSelectedIndex() == 0)) {
                owner.showMessage("Error",
                        "Invalid selection 'NONE'.  Please choose a valid bookmark.");
                return;
            }
            filter.setEntryName(nameField.getText().trim());
            filter.setSourceServer(sourceCombo.getSelectedItem().toString());
            filter.setTargetServer(targetCombo.getSelectedItem().toString());
            filter.setSyncFilter(typeCombo.getSelectedItem().toString());
            filter.setAskBeforeOverwrite(filesCheck.isSelected());
            filter.setContinuousSync(dirsCheck.isSelected());
            filter.setMove(hiddenCheck.isSelected());
            filter.setQualityControl(recursiveCheck.isSelected());
            int limit = 100;
            try {
                limit = Integer.parseInt(limitField.getText());
            } catch (Exception e) {
            }
            filter.setQualityControlValue(limit + "");
            Dispatcher.getInstance().execute(new SetupAction(owner.getContext(), filter,
                    0, owner));

        } else if (button == SyncWindow.getHelpButton(owner)) {
            HelpDialog helpDialog = new HelpDialog(owner.getContext(), dialog);
            helpDialog.setResourceMap(owner.getContext().getResourceMap());
            helpDialog.show();
            helpDialog.load("/dox/synchronization.dox");
        }
    }
}
