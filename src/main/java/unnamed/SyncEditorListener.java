/*
 * Reacts to the buttons of a synchronization settings dialog. Back returns to the owning
 * SyncWindow, help opens the synchronization help page, and save validates the name and both
 * bookmark selections, copies every field into a SyncConfig and queues a SetupAction. Buttons are
 * recognized by identity against those that SyncWindow exposes.
 */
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
    private final SyncConfig profile;
    private final ComboBoxWidget typeCombo;
    private final CheckBoxWidget overwriteCheck;
    private final CheckBoxWidget continuousCheck;
    private final CheckBoxWidget moveCheck;
    private final CheckBoxWidget qualityCheck;
    private final TextFieldItem limitField;
    private final AuthDialog dialog;
    private final SyncWindow owner;

    SyncEditorListener(SyncWindow owner, TextFieldItem nameField,
            ComboBoxWidget sourceCombo,
            ComboBoxWidget targetCombo,
            SyncConfig profile, ComboBoxWidget typeCombo,
            CheckBoxWidget overwriteCheck, CheckBoxWidget continuousCheck, CheckBoxWidget moveCheck,
            CheckBoxWidget qualityCheck, TextFieldItem limit, AuthDialog dialog) {
        this.owner = owner;
        this.nameField = nameField;
        this.sourceCombo = sourceCombo;
        this.targetCombo = targetCombo;
        // profile is a new SyncConfig built from the given profile's settings; the setters in
        // handle act on this new object, not on the one passed in.
        this.profile = new SyncConfig(profile.getSettings());
        this.typeCombo = typeCombo;
        this.overwriteCheck = overwriteCheck;
        this.continuousCheck = continuousCheck;
        this.moveCheck = moveCheck;
        this.qualityCheck = qualityCheck;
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
        // Only the back, save and help buttons are handled; any other button does nothing.
        if (button == SyncWindow.getBackButton(owner)) {
            owner.show();

        } else if (button == SyncWindow.getSaveButton(owner)) {
            // validate the input, then store it and dispatch the setup action
            if (nameField.getText().trim().length() == 0) {
                owner.showMessage("Error", "Invalid empty field: Name");
                return;
            }
            // The check runs after trimming and is case-sensitive, so " NONE " is rejected but
            // "none" is accepted.
            if (nameField.getText().trim().equals("NONE")) {
                owner.showMessage("Error", "Invalid input: NONE");
                return;
            }
            // Index 0 in either combo is the entry shown as NONE and is rejected before anything
            // is stored.
            if ((sourceCombo.getSelectedIndex() == 0) || (targetCombo.getSelectedIndex() == 0)) {
                owner.showMessage("Error",
                        "Invalid selection 'NONE'.  Please choose a valid bookmark.");
                return;
            }
            // The stored values are the trimmed name and the toString of each selected combo item.
            profile.setEntryName(nameField.getText().trim());
            profile.setSourceServer(sourceCombo.getSelectedItem().toString());
            profile.setTargetServer(targetCombo.getSelectedItem().toString());
            profile.setSyncFilter(typeCombo.getSelectedItem().toString());
            profile.setAskBeforeOverwrite(overwriteCheck.isSelected());
            profile.setContinuousSync(continuousCheck.isSelected());
            profile.setMove(moveCheck.isSelected());
            profile.setQualityControl(qualityCheck.isSelected());
            // The limit falls back to 100 when the text is not an integer. For example, "abc", ""
            // and " 50" all give 100, because parseInt does not trim, while "-5" is accepted as it
            // stands.
            int limit = 100;
            try {
                limit = Integer.parseInt(limitField.getText());
            } catch (Exception e) {
            }
            profile.setQualityControlValue(limit + "");
            // The profile is handed to a SetupAction with code 0 and the owner window, and it runs
            // through the Dispatcher, not inline.
            Dispatcher.getInstance().execute(new SetupAction(owner.getContext(), profile,
                    0, owner));

        } else if (button == SyncWindow.getHelpButton(owner)) {
            // The help dialog's parent is the settings dialog, not the owner window.
            HelpDialog helpDialog = new HelpDialog(owner.getContext(), dialog);
            helpDialog.setResourceMap(owner.getContext().getResourceMap());
            helpDialog.show();
            helpDialog.load("/dox/synchronization.dox");
        }
    }
}
