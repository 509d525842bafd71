/*
 * Handles the SSH keys page's buttons by matching the event's component against the settings
 * dialog's buttons. Back sets mode 0 and shows the settings dialog, and import sets mode 2 and
 * opens an import dialog. Remove runs an ActionTask on the dispatcher when a key is selected, help
 * opens the private keys document, and select does nothing.
 */
package unnamed;

import event.EventHandler;
import event.UiEvent;

class SshKeysListener implements EventHandler {
	
	private final SyncApplication context;
	private final SshKeysPage window;
	private final SettingsDialog buttons;
	
	SshKeysListener(SshKeysPage owner, SettingsDialog buttonSet, SyncApplication app) {
		window = owner;
		buttons = buttonSet;
		context = app;
	}

	public void handle(UiEvent event) {
		Button target = event.getComponent();
		// Computed before the null check and used only to skip removal when nothing is selected.
		String keyName = window.getContent().getSelectedItem() == null?
				null : window.getContent().getSelectedItem().toString();
		
		if(target == null) return;
		
		if(target == SettingsDialog.getBackButton(SshKeysPage.getSettingsDialog(window))) {
			Dispatcher.getInstance().setMode(0);
			SshKeysPage.getSettingsDialog(window).show();
		}
		else if(target == SettingsDialog.getSelectButton(SshKeysPage.getSettingsDialog(window))) {
			
		}
		else if(target == SettingsDialog.getImportButton(SshKeysPage.getSettingsDialog(window))) {
			Dispatcher.getInstance().setMode(2);
			MainMenu main = new MainMenu(context);
			main.createImportDialog(window).show();
			
		}
		else if(target == SettingsDialog.getRemoveButton(SshKeysPage.getSettingsDialog(window)))
		{
			if(keyName == null) return;
			Dispatcher.getInstance().execute(new ActionTask(
					context, 1, window));
		}
		else if(target == SettingsDialog.getHelpButton(SshKeysPage.getSettingsDialog(window))) {
			
			HelpDialog helpMain = new HelpDialog
				(window.getContext(), window);
				helpMain.setResourceMap(
						window.getContext().getResourceMap());
		
				helpMain.show();
				
			// The document is loaded after the dialog is already shown.
			helpMain.load("/dox/privatekeys.dox");
		}
	}
	
	
	
	
	
}
