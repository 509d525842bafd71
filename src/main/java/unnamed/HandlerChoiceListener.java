/*
 * Reacts to a dialog action by reloading the account's profile by entry name and, if it still
 * exists, looking up the handler selected in the combo box through ConfigNode.
 */
package unnamed;

import event.UiEvent;
import event.EventHandler;

/** dialog action listener */
class HandlerChoiceListener implements EventHandler {

    private final SyncConfig accountRef;
    private final ComboBoxWidget sourceCombo;
    private final SyncWindow context;

    HandlerChoiceListener(SyncWindow ctx, SyncConfig account, ComboBoxWidget comboBox) {
        context = ctx;
        accountRef = account;
        sourceCombo = comboBox;
    }

    public void handle(UiEvent event) {
        // An account without an entry name is treated the same as one whose profile no longer
        // exists.
        SyncConfig parentAccount = accountRef.getEntryName() == null ? null : SyncConfig.getProfile(accountRef.getEntryName());
        if (parentAccount == null) {
            // account no longer part of sync
        } else {
            String handler = sourceCombo.getSelectedItem().toString();
            // The literal "NONE" entry means no handler, so no lookup happens.
            if (!handler.equals("NONE")) {
                ConfigNode entry = ConfigNode.find(handler);
                if (entry != null) {
                    // getType returns a wrapper, so types are compared by byte value rather than
                    // by reference.
                    if (entry.getType().byteValue() == ConfigNode.DEFAULT_TYPE.byteValue()) {
                        // general upload job, no url to check
                    }
                }
            }
        }
    }
}
