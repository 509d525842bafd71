/*
 * Handles button presses in the bookmarks dialog. The back button shows the dialog again. The
 * select button looks up the server config named by the selected tree node and opens an edit
 * screen on a copy of it.
 */
package unnamed;

import event.UiEvent;
import event.EventHandler;

class ButtonHandler implements EventHandler
{
    private final AbstractPanel tree;
    private final BookmarksScreen dialog;
    
    ButtonHandler(final BookmarksScreen dialog, final AbstractPanel tree) {
        this.dialog = dialog;
        this.tree = tree;
    }
    
    public void handle(final UiEvent event) {
        final Button source = event.getComponent();
        if (source != null) {
            if (source == this.dialog.getBackButton()) {
                this.dialog.show();
            }
            else if (source == this.dialog.getSelectButton()) {
                final TreeNode node = (TreeNode)this.tree.getContent().getSelectedItem();
                if (node != null) {
                    final ConfigNode config = ConnectTask.serverForName(node.getName());
                    if (config != null) {
                        // The edit screen gets a copy with its name blanked, so the config
                        // returned by the lookup is not what gets edited.
                        final ConfigNode copy = config.copy();
                        copy.open();
                        copy.set(ConfigNode.NAME, "");
                        BookmarksScreen.createEditScreen(this.dialog, copy, false).show();
                    }
                }
            }
        }
    }
}
