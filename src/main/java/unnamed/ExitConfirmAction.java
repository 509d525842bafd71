/*
 * A button whose action opens a confirmation panel asking whether to close the application. The
 * panel holds a Cancel and an Ok button. A `TargetActionListener` built with this action and the
 * Ok button receives the choices. It can reach the context and parent dialog through the static
 * accessors.
 */
package unnamed;

import event.UiEvent;

class ExitConfirmAction extends Button {
  private final SyncApplication context;
  private final AuthDialog parent;

  ExitConfirmAction(AuthDialog parent, String text, Image icon, SyncApplication context) {
    super(text, icon);
    this.parent = parent;
    this.context = context;
  }

  public void onAction(UiEvent o) {
    super.onAction(o);
    MessagePanel panel = new MessagePanel(this.context);
    panel.setAutoClose(false);
    panel.setInput("Confirm");
    panel.setTitle("Do you really want to close the application?");
    Button okLabel = new Button("Ok", this.context.getOkImage());
    Button cancelLabel = new Button("Cancel", this.context.getBackImage());
    // Marking Cancel as back makes `MessagePanel.addItem` install it as the panel's back command.
    cancelLabel.setBack(true);
    panel.addItem(cancelLabel);
    panel.addItem(okLabel);
    panel.setListener(new TargetActionListener(this, okLabel));
    panel.show();
  }

  static SyncApplication getContext(ExitConfirmAction o) {
    return o.context;
  }

  static AuthDialog getParent(ExitConfirmAction o) {
    return o.parent;
  }
}
