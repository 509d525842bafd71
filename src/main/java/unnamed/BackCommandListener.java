package unnamed;

import j.ActionEvent;
import j.ActionListener;

class BackCommandListener implements ActionListener {

    private final AuthDialog screen;

    BackCommandListener(AuthDialog screen) {
        this.screen = screen;
    }

    /**
     * Dismisses whatever screen is active when the action fires; the screen stored by the
     * constructor plays no part.
     */
    public void onAction(ActionEvent event) {
        Component activeScreen = AppContext.randomSource.getActive();
        if (activeScreen != null) {
            AppContext.randomSource.dismiss(activeScreen);
        }
    }
}
