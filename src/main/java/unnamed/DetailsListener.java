package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Handles the buttons of a sync profile's properties: Back returns to the list, Start runs the
 * selected profile, Edit opens its editor.
 */
class DetailsListener implements EventHandler {

    private final SyncWindow owner;

    DetailsListener(SyncWindow owner) {
        this.owner = owner;
    }

    public void handle(UiEvent event) {
        Object source = event.getComponent();
        if (source == null)
            return;
        // Back is checked before the selection lookup, so it works with nothing selected.
        if (source == SyncWindow.getBackButton(owner)) {
            owner.show();
            return;
        }
        Object selection = owner.getContent().getSelectedItem();
        // The profile is found by the row's text; no selection or an unknown name makes Start and
        // Edit do nothing.
        SyncConfig profile = selection == null ? null : SyncConfig.getProfile(selection.toString());
        if (profile == null)
            return;
        if (source == SyncWindow.getStartButton(owner)) {
            Dispatcher.getInstance().execute(new SyncJob(owner.getContext(), profile));
        } else if (source == SyncWindow.getEditButton(owner)) {
            SyncWindow.createEditorFor(owner, profile).show();
        }
    }
}
