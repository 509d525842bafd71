/*
 * Handles a back event by clearing the application's override panel, but only when an active panel
 * currently exists.
 */
package unnamed;

import event.EventHandler;
import event.UiEvent;

class BackCommandListener implements EventHandler {

    private final AuthDialog screen;

    BackCommandListener(AuthDialog screen) {
        this.screen = screen;
    }

    public void handle(UiEvent event) {
        Component activeScreen = AppContext.app.getActivePanel();
        if (activeScreen != null) {
            AppContext.app.clearOverridePanel();
        }
    }
}
