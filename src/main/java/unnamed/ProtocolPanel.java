/*
 * Lists the available protocol names and lets the user pick one to connect with. On Select, a
 * protocol of the local type is connected at once by a ConnectTask run through the Dispatcher. Any
 * other protocol opens an AuthDialog holding a ServerSettingsPanel restored from its profile
 * snapshot, and a ConnectAction is that dialog's listener. Back returns to the owner dialog and
 * Help loads the file systems help page. The panel's buttons are shared with the settings dialog
 * and handed out through the static getters.
 */
package unnamed;

import event.UiEvent;
import event.EventHandler;

public class ProtocolPanel extends AbstractPanel implements EventHandler {

  private Button helpButton;
  private Button backButton;
  private Button selectButton;
  private Button connectButton;
  private AuthDialog owner;

  public ProtocolPanel(SyncApplication app, AuthDialog owner) {
    super(app, 6);

    this.owner = owner;
    // The title switches to "Import file" whenever the dispatcher is in import mode.
    String title = Dispatcher.getInstance().isImportMode() ? "Import file" : "Protocol";
    setTitle(title);
    String[] protocols = app.getProtocolNames();
    for (int i = 0; i < protocols.length; i++) {
      getContent().add(new NamedItem(protocols[i], app.getFilesystemsImage()));
    }

    helpButton = new Button("Help");

    selectButton = new Button("Select");
    backButton = new Button("Back", app.getBackImage());
    connectButton = new Button("Connect");
    setBackCommand(backButton);
    setDefaultCommand(selectButton);
    addCommand(backButton);
    addCommand(helpButton);
    addCommand(selectButton);
    setListener(this);
  }

  private AuthDialog buildProtocolDialog(ConfigNode protocol, boolean restore) {
    // dialog with the server settings for the selected protocol
    AuthDialog dlg = new AuthDialog(this.getContext());
    String title = Dispatcher.getInstance().isImportMode() ? "Import file" : ConfigNode.typeName(protocol.getType());
    dlg.setTitle(title);
    dlg.setBackCommand(backButton);
    dlg.setDefaultCommand(null);
    dlg.addCommand(backButton);
    dlg.addCommand(helpButton);
    dlg.addCommand(connectButton);
    ServerSettingsPanel p = new ServerSettingsPanel(this.getContext(), protocol, false);

    if (restore) {
      p.restoreProfileSnapshot();
    }

    p.setBordered(false);
    p.setFillWidth(true);
    dlg.setScrollableY(false);

    dlg.add("Center", p);
    dlg.show();
    dlg.setListener(new ConnectAction(this, p, protocol, dlg));
    return dlg;
  }

  public void handle(UiEvent tae) {
    // Events without a button are ignored.
    Button target = tae.getComponent();

    if (target != null) {
      // exit
      if (target == backButton) {
        owner.show();
      } else if (target == helpButton) {
        HelpDialog help = new HelpDialog(this.getContext(), this);
        // Help returns to whichever panel is active when it opens, not always to this one.
        help.setReturnScreen(this.getContext().getActivePanel());
        help.show();
        help.load("/dox/filesystems.dox");
      } else if (target == selectButton) {
        TreeNode selected = (TreeNode) getContent().getSelectedItem();
        if (selected != null) {
          // A name that ConnectTask.serverForName cannot resolve gives null, and the selection is
          // then ignored.
          ConfigNode protocol = ConnectTask.serverForName(selected.getName());

          if (protocol != null) {

            if (protocol.getType().byteValue() == ConfigNode.LOCAL_TYPE.byteValue()) {
              // connect directly without a settings dialog
              Dispatcher.getInstance().execute(new ConnectTask(this.getContext(), protocol, this));
            } else {
              buildProtocolDialog(protocol, true).show();
            }

          }
        }
      }
    }
  }

  /**
   * These static accessors let code in the package tell which of the shared buttons raised an
   * event.
   */
  static Button getBackButton(ProtocolPanel protocolPanel) {
    return protocolPanel.backButton;
  }

  static Button getConnectButton(ProtocolPanel protocolPanel) {
    return protocolPanel.connectButton;
  }

  static Button getHelpButton(ProtocolPanel protocolPanel) {
    return protocolPanel.helpButton;
  }
}
