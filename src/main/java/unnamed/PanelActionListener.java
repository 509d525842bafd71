package unnamed;

import event.EventHandler;
import event.UiEvent;

class PanelActionListener implements EventHandler
{
    private final MessagePanel panel;
    private final MainMenu manu;

    PanelActionListener(MainMenu manu, MessagePanel panel)
    {
        this.manu = manu;
        this.panel = panel;
    }

    /**
     * Back returns to the main menu; the license key button opens the import dialog for this
     * panel.
     */
    public void handle(UiEvent action)
    {
        Button widget = action.getComponent();

        if (widget != null)
        {
            if (widget == MainMenu.getBackButton(manu))
            {
                manu.show();
            }
            else if (widget == MainMenu.getLicenseKeyButton(manu))
            {
                MainMenu.openKeyImportDialog(manu, panel).show();
            }
        }
    }
}
