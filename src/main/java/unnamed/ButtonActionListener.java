/*
 * Routes a button press to one of four actions on the owning bookmarks screen. The owner's static
 * getters identify which button fired. Back shows the owner again, and edit opens an edit screen
 * built from `selection.copy()`. Remove and connect hand a task for the selection to the shared
 * `Dispatcher`. A null source, or any other button, does nothing.
 */
package unnamed;

import event.UiEvent;
import event.EventHandler;

class ButtonActionListener implements EventHandler {
  private final ConfigNode selection;
  private final BookmarksScreen owner;

  ButtonActionListener(BookmarksScreen owner, ConfigNode selection) {
    this.owner = owner;
    this.selection = selection;
  }

  public void handle(UiEvent event) {
    Button source = event.getComponent();
    if (source != null) {
      // Buttons are matched by identity, not by label, so each branch needs the exact instance the
      // owner holds.
      if (source == BookmarksScreen.getBackButton(this.owner)) {
        this.owner.show();
      } else if (source == BookmarksScreen.getEditButton(this.owner)) {
        BookmarksScreen.createEditScreen(this.owner, this.selection.copy(), true).show();
      } else if (source == BookmarksScreen.getRemoveButton(this.owner)) {
        Dispatcher.getInstance().execute(new RemoveTask(this.owner.getContext(), this.selection, this.owner, this.owner));
      } else if (source == BookmarksScreen.getConnectButton(this.owner)) {
        Dispatcher.getInstance().execute(new ConnectTask(this.owner.getContext(), this.selection, this.owner));
      }
    }

  }
}
