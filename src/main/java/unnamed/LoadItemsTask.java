/*
 * Wraps a call to the panel's loadItems with fixed buttons and a fixed listener, so it can be run
 * later as a Runnable.
 */
package unnamed;

import event.EventHandler;

class LoadItemsTask implements Runnable {
   private final Button[] items;
   private final EventHandler listener;
   private final MessagePanel panel;

   LoadItemsTask(MessagePanel panel, Button[] items, EventHandler listener) {
      this.panel = panel;
      this.items = items;
      this.listener = listener;
   }

   public void run() {
      this.panel.loadItems(this.items, this.listener);
   }
}
