/*
 * Dispatches button clicks from the options dialog of a CertificatesPanel. Each click is compared
 * by reference against the dialog's back, select, remove and help buttons. The matching branch
 * either re-shows the options, displays the selected certificate's stored description, queues a
 * removal task, or opens help. Clicks matching no button, or with a null widget, do nothing.
 */
package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Routes clicks from the options dialog buttons of a CertificatesPanel; buttons are matched by
 * identity against the ones the dialog returns.
 */
class MenuActionListener implements EventHandler
{
   private final SettingsDialog settings;
   private final SyncApplication application;
   private final CertificatesPanel certificates;

   MenuActionListener(CertificatesPanel certificates, SettingsDialog settings, SyncApplication application)
   {
      this.certificates = certificates;
      this.settings = settings;
      this.application = application; 
   }
   
   //-------------------------------------------------------------------------
   /**
    *
    * @param event ActionEvent
    */
   public void handle(UiEvent event)
   {
      Button widget  = event.getComponent();
      // Read on every click, before the widget is checked, even though only the select and remove
      // branches use it.
      String alias   = certificates.getSelection().getName();
      if (widget != null)
      {
         if (widget == SettingsDialog.getBackButton(CertificatesPanel.getOptions(certificates)))
         {
            CertificatesPanel.getOptions(certificates).show();
         }
         else if (widget == SettingsDialog.getSelectButton(CertificatesPanel.getOptions(certificates)))
         { 
            // A null alias means no certificate is selected, and the click is ignored.
            if (alias != null)
               certificates.showMessage( "", 
                            BaseChannel.describeStoredCertificate(alias));
         }
         else if (widget == SettingsDialog.getRemoveButton(CertificatesPanel.getOptions(certificates)))
         {
            if (alias != null)
            {
               // Removal is handed to the Dispatcher as an ActionTask rather than run inside this
               // handler.
               Dispatcher.getInstance().execute(new ActionTask( application, 
                                              2, 
                                              certificates));
            }                              
         }
         else if (widget == SettingsDialog.getHelpButton(CertificatesPanel.getOptions(certificates)))
         {
            HelpDialog helpDialog = new HelpDialog( certificates.getContext(), certificates);
            helpDialog.setResourceMap( certificates.getContext().getResourceMap());
            helpDialog.show();
            // Loaded after the resource map is set and the dialog is shown.
            helpDialog.load("/dox/sslcerts.dox");
        }
      }
   }
}
