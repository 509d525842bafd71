/*
 * Reacts to button events from a MainMenu. Back sets the Dispatcher mode to 0 and shows the
 * session panel. Help opens a HelpDialog loaded from a bundled document. Select opens either the
 * license dialog or, after setting mode 1, the import dialog, depending on the selected list
 * index.
 */
package unnamed;

import event.EventHandler;
import event.UiEvent;

class LicenseActionListener implements EventHandler {
    private final MessagePanel session;
    private final AbstractPanel settings;
    private final MainMenu parent;
    
    LicenseActionListener(final MainMenu reference, final MessagePanel session, final AbstractPanel settings) {
        this.parent = reference;
        this.session = session;
        this.settings = settings;
    }
    
    @Override
    public void handle(final UiEvent uiEvent) {
        final Button component = uiEvent.getComponent();
        // Events with no source component are ignored.
        if (component == null) {
            return;
        }
        if (component == MainMenu.getBackButton(parent)) {
            Dispatcher.getInstance().setMode(0);
            session.show();
        }
        else if (component == MainMenu.getHelpButton(parent)) {
            final HelpDialog helpDialog = new HelpDialog(parent.getContext(), settings);
            helpDialog.setResourceMap(parent.getContext().getResourceMap());
            helpDialog.load("/dox/licensesourcechoice.dox");
            helpDialog.show();
        }
        else if (component == MainMenu.getSelectButton(parent)) {
            // Only indexes 0 and 1 act; any other value, such as -1 when nothing is selected, does
            // nothing. Only the import choice changes the Dispatcher mode.
            final int choice = this.settings.getContent().getSelectedIndex();
            if (choice == 0) {
                parent.createLicenseDialog(this.settings).show();
            }
            else if (choice == 1) {
                Dispatcher.getInstance().setMode(1);
                parent.createImportDialog(this.settings).show();
            }
        }
    }
}
