package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Handles the licence key entry: Ok downloads the licence for the entered key code, Cancel
 * returns to the key import choice, Help explains the choice.
 */
class LicenseKeyListener implements EventHandler {
    private final MainMenu menu;
    private final Button cancelButton;
    private final AuthDialog back;
    private final Button okButton;
    private final InputDialog dialog;

    LicenseKeyListener(MainMenu menu, Button cancelButton, AuthDialog back, Button okButton,
            InputDialog dialog) {
        this.menu = menu;
        this.cancelButton = cancelButton;
        this.back = back;
        this.okButton = okButton;
        this.dialog = dialog;
    }

    public void handle(UiEvent event) {
        Button source = event.getComponent();
        // Events that carry no button are ignored.
        if (source == null) {
            return;
        }
        if (source == okButton) {
            // The download runs as a dispatcher task with the key code as entered.
            Dispatcher.getInstance().execute(
                    new LicenseDownloader(menu.getContext(), dialog.getValue(), null));
        } else if (source == cancelButton) {
            back.show();
        } else if (source == MainMenu.getHelpButton(menu)) {
            // Closing the help returns to the key input dialog.
            HelpDialog help = new HelpDialog(menu.getContext(), dialog);
            help.show();
            help.load("/dox/licensesourcechoice.dox");
        }
    }
}
