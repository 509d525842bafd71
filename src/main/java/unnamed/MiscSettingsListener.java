package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Handles the misc. settings screen: Back returns to the settings, Save stores the values and
 * applies them, Help explains the settings.
 */
class MiscSettingsListener implements EventHandler {
    private final SettingsDialog settings;
    private final AuthDialog screen;

    MiscSettingsListener(SettingsDialog settings, AuthDialog screen) {
        this.settings = settings;
        this.screen = screen;
    }

    public void handle(UiEvent event) {
        Button source = event.getComponent();
        // Events that carry no source button are ignored.
        if (source == null) {
            return;
        }
        // Buttons are compared by identity with the dialog's own Back, Save and Help buttons; any
        // other source does nothing.
        if (source == SettingsDialog.getBackButton(settings)) {
            settings.show();
        } else if (source == SettingsDialog.getSaveButton(settings)) {
            // Saving is handed to the dispatcher as a task instead of being done inside this
            // handler.
            Dispatcher.getInstance().execute(new SettingsSaveTask(settings.getContext(), settings));
        } else if (source == SettingsDialog.getHelpButton(settings)) {
            HelpDialog help = new HelpDialog(settings.getContext(), screen);
            help.show();
            help.load("/dox/settings.dox");
        }
    }
}
