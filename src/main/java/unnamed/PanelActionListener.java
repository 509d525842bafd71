package unnamed;

import event.EventHandler;
import event.UiEvent;

class PanelActionListener implements EventHandler
{
    private final MessagePanel panel;
    private final MainMenu menu;

    PanelActionListener(MainMenu menu, MessagePanel panel)
    {
        this.menu = menu;
        this.panel = panel;
    }

    public void handle(UiEvent action)
    {
        Button widget = action.getComponent();

        // Buttons are compared by identity. Events with no component, or from any other button,
        // are ignored.
        if (widget != null)
        {
            if (widget == MainMenu.getBackButton(menu))
            {
                menu.show();
            }
            else if (widget == MainMenu.getLicenseKeyButton(menu))
            {
                MainMenu.openKeyImportDialog(menu, panel).show();
            }
        }
    }
}
