package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Handles the log view: Back returns to the main menu, Help explains the menu, Send Logs saves
 * the shown lines to a file and hands it to the e-mail application when there is one.
 */
class LogsListener implements EventHandler {
    /**
     * Identity comparisons against these buttons depend on this being the same MainMenu whose
     * buttons raised the event.
     */
    private final MainMenu menu;
    private final String[] lines;
    private final MessagePanel dialog;

    LogsListener(MainMenu menu, String[] lines, MessagePanel dialog) {
        this.menu = menu;
        this.lines = lines;
        this.dialog = dialog;
    }

    public void handle(UiEvent event) {
        Button source = event.getComponent();
        // Events with no source component are ignored.
        if (source == null) {
            return;
        }
        // Buttons are matched by identity against the menu's own buttons, so any other button
        // falls through with no action.
        if (source == MainMenu.getBackButton(menu)) {
            menu.show();
        } else if (source == MainMenu.getHelpButton(menu)) {
            HelpDialog help = new HelpDialog(menu.getContext(), dialog);
            help.show();
            help.load("/dox/index.dox");
        } else if (source == MainMenu.getSendLogsButton(menu)) {
            // Sending is handed to the Dispatcher instead of being done inside the handler.
            Dispatcher.getInstance().execute(new SendLogsTask(menu.getContext(), lines));
        }
    }
}
