package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Handles the buttons of the import-path menu: back, help, and select.
 */
class ActionDispatcher implements EventHandler {
   private final AuthDialog callback;
   private final AbstractPanel parentPage;
   private final MainMenu buttons;

   ActionDispatcher(MainMenu buttons, AuthDialog callback, AbstractPanel parentPage) {
      this.buttons = buttons;
      this.callback = callback;
      this.parentPage = parentPage;
   }

   public void handle(UiEvent e) {
      Button source = e.getComponent();
      if (source != null) {
         if (source == MainMenu.getBackButton(this.buttons)) {
            this.callback.show();
         } else if (source == MainMenu.getHelpButton(this.buttons)) {
            HelpDialog hdlg = new HelpDialog(this.buttons.getContext(), this.parentPage);
            hdlg.setResourceMap(this.buttons.getContext().getResourceMap());
            hdlg.show();
            // The help page is set after show(); this order is kept as written.
            hdlg.load("/dox/importpathchoice.dox");
         } else if (source == MainMenu.getSelectButton(this.buttons)) {
            TreeNode selectedNode = (TreeNode)this.parentPage.getContent().getSelectedItem();
            if (selectedNode != null) {
               // The choice is made by matching the node's display name exactly.
               if (selectedNode.getName().equals("File Systems")) {
                  new ProtocolPanel(this.buttons.getContext(), this.parentPage).show();
               } else if (selectedNode.getName().equals("Bookmarks")) {
                  new BookmarksScreen(this.buttons.getContext(), this.parentPage).show();
               }
            }
         }

      }
   }
}
