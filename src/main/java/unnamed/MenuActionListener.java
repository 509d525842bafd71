package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Routes clicks from the options dialog buttons of a CertificatesPanel; buttons are matched by
 * identity against the ones the dialog returns.
 */
class MenuActionListener implements EventHandler
{
   private final SettingsDialog commands;
   private final SyncApplication sessionInfo;
   private final CertificatesPanel tunnel;

   MenuActionListener(CertificatesPanel tunnel, SettingsDialog commands, SyncApplication sessionInfo)
   {
      this.tunnel = tunnel;
      this.commands = commands;
      this.sessionInfo = sessionInfo; 
   }
   
   //-------------------------------------------------------------------------
   /**
    *
    * @param event ActionEvent
    */
   public void handle(UiEvent event)
   {
      Button widget  = event.getComponent();
      // Null when nothing is selected, which makes the select and import branches do nothing.
      String alias   = tunnel.getSelection().getName();
      if (widget != null)
      {
         // The button getters run on every event, so a rebuilt options dialog is still matched
         // against its current buttons.
         if (widget == SettingsDialog.getBackButton(CertificatesPanel.getOptions(tunnel)))
         {
            CertificatesPanel.getOptions(tunnel).show();
         }
         else if (widget == SettingsDialog.getSelectButton(CertificatesPanel.getOptions(tunnel)))
         { 
            if (alias != null)
               tunnel.showMessage( "", 
                            BaseChannel.describeStoredCertificate(alias));
         }
         else if (widget == SettingsDialog.getRemoveButton(CertificatesPanel.getOptions(tunnel)))
         {
            if (alias != null)
            {
               // Work is handed to the dispatcher instead of running on the event thread; the
               // value 2 is passed through as given.
               Dispatcher.getInstance().execute(new ActionTask( sessionInfo, 
                                              2, 
                                              tunnel));
            }                              
         }
         else if (widget == SettingsDialog.getHelpButton(CertificatesPanel.getOptions(tunnel)))
         {
            HelpDialog helpDialog = new HelpDialog( tunnel.getContext(), tunnel);
            helpDialog.setResourceMap( tunnel.getContext().getResourceMap());
            helpDialog.show();
            // The resource map must be set before show and open, since the help page is opened
            // after the dialog becomes visible.
            helpDialog.load("/dox/sslcerts.dox");
        }
      }
   }
}
