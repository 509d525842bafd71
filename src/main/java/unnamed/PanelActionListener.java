package unnamed;

import events.ActionEvent;
import events.ActionListener;

class PanelActionListener implements ActionListener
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
    public void handleAction(ActionEvent action)
    {
        Widget widget = action.getSource();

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
