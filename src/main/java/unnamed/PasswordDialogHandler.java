package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Handles the buttons of a password settings form. Back returns to the settings screen. Save runs
 * a password-change task on the Dispatcher with the form's current value. Help opens the password
 * help page. Events that don't carry a Button are ignored.
 */
class PasswordDialogHandler implements EventHandler {

    private final InputDialog passwordForm;
    private final SettingsDialog screen;

    PasswordDialogHandler(SettingsDialog screen, InputDialog dialog) {

        this.screen = screen;
        this.passwordForm = dialog;
    }

    public void handle(UiEvent event) {

        Button target = event.getComponent();

        if (target == null) {
            return;
        }
        if (target == SettingsDialog.getBackButton(this.screen)) {

            this.screen.show();
        } else if (target == SettingsDialog.getSaveButton(this.screen)) {

            // The value is read when Save is pressed and passed to the task as is, with no check
            // here.
            Dispatcher.getInstance().execute(
                    new ChangePasswordTask(this.screen.getContext(),
                    this.passwordForm.getValue()));
        } else if (target == SettingsDialog.getHelpButton(this.screen)) {

            HelpDialog dialog = new HelpDialog(this.screen.getContext(), this.passwordForm);
            dialog.setResourceMap(this.screen.getContext().getResourceMap());
            dialog.show();
            dialog.load("/dox/password.dox");
        }
    }
}
