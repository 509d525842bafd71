package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Handles the buttons of a filter's properties: Back returns to the list, Apply sets the filter
 * on the browser the list was opened from, Edit opens the filter's form.
 */
class PropertiesListener implements EventHandler {

    private final FilterListPanel panel;
    private final FileFilter filter;

    PropertiesListener(FilterListPanel panel, FileFilter filter) {
        this.panel = panel;
        this.filter = filter;
    }

    /**
     * Buttons are matched by identity against the panel's own; events from any other component are
     * ignored.
     */
    public void handle(UiEvent event) {
        Object source = event.getComponent();
        if (source == null)
            return;
        if (source == FilterListPanel.getBackButton(panel)) {
            panel.show();
        } else if (source == FilterListPanel.getApplyButton(panel)) {
            // Apply requires the parent to be a FileBrowserPanel; any other parent fails the cast.
            AuthDialog parent = FilterListPanel.getParentPanel(panel);
            ((FileBrowserPanel) parent).setFilter(filter);
            parent.show();
        } else if (source == FilterListPanel.getEditButton(panel)) {
            FilterListPanel.buildEditPanel(panel, filter, panel).show();
        }
    }
}
