/*
 * Routes clicks from the main menu's buttons. Each source is matched by identity against the
 * menu's back, help and select buttons. Select opens the screen named by the tree node highlighted
 * on the parent page.
 */
package unnamed;

import event.EventHandler;
import event.UiEvent;

class ActionDispatcher implements EventHandler {
   private final AuthDialog callback;
   private final AbstractPanel parentPage;
   private final MainMenu menu;

   ActionDispatcher(MainMenu menu, AuthDialog callback, AbstractPanel parentPage) {
      this.menu = menu;
      this.callback = callback;
      this.parentPage = parentPage;
   }

   public void handle(UiEvent e) {
      Button source = e.getComponent();
      if (source != null) {
         // Buttons are compared with ==, so only the exact instances held by the menu match; any
         // other component is ignored.
         if (source == MainMenu.getBackButton(this.menu)) {
            this.callback.show();
         } else if (source == MainMenu.getHelpButton(this.menu)) {
            HelpDialog hdlg = new HelpDialog(this.menu.getContext(), this.parentPage);
            hdlg.setResourceMap(this.menu.getContext().getResourceMap());
            hdlg.show();
            // The dialog is shown before its content is loaded into it.
            hdlg.load("/dox/importpathchoice.dox");
         } else if (source == MainMenu.getSelectButton(this.menu)) {
            TreeNode selectedNode = (TreeNode)this.parentPage.getContent().getSelectedItem();
            if (selectedNode != null) {
               // Node names other than these two, and an empty selection, do nothing.
               if (selectedNode.getName().equals("File Systems")) {
                  new ProtocolPanel(this.menu.getContext(), this.parentPage).show();
               } else if (selectedNode.getName().equals("Bookmarks")) {
                  new BookmarksScreen(this.menu.getContext(), this.parentPage).show();
               }
            }
         }

      }
   }
}
