/*
 * Handles button events from a filter editing panel: back returns to the base panel, save
 * dispatches the edited filter, help opens the filter help page. Events without a component are
 * ignored, and other buttons do nothing.
 */
package unnamed;

import event.UiEvent;
import event.EventHandler;

class FilterPanelListener implements EventHandler
{

    FilterPanelListener(FilterListPanel base, CheckBoxWidget dirsBox, CheckBoxWidget filesBox, TextFieldItem patternField, FileFilter filter, FilterListPanel browser, AuthDialog view)
    {
        this.base = base;
        this.dirsBox = dirsBox;
        this.filesBox = filesBox;
        this.patternField = patternField;
        this.filter = filter;
        this.browser = browser;
        this.view = view;
    }

    public void handle(UiEvent ev)
    {
        Button evWidget = ev.getComponent();
        if(evWidget == null)
            return;
        if(evWidget == FilterListPanel.getBackButton(base))
        {
            base.show();
        } else
        if(evWidget == FilterListPanel.getSaveButton(base))
        {
            // The constructor takes pattern, files flag, then directories flag; the action
            // receives both the new and the replaced filter, with a fixed 0.
            FileFilter newFilter = new FileFilter(patternField.getText(), filesBox.isSelected(), dirsBox.isSelected());
            Dispatcher.getInstance().execute(new FilterAction(base.getContext(), newFilter, filter, 0, browser, view));
        } else
        if(evWidget == FilterListPanel.getHelpButton(base))
        {
            HelpDialog help = new HelpDialog(base.getContext(), view);
            help.setResourceMap(base.getContext().getResourceMap());
            help.show();
            // The help page is loaded only after the dialog is shown.
            help.load("/dox/filefilter.dox");
        }
    }

    private final CheckBoxWidget dirsBox;
    private final CheckBoxWidget filesBox;
    private final TextFieldItem patternField;
    private final FileFilter filter;
    private final FilterListPanel browser;
    private final AuthDialog view;
    private final FilterListPanel base;
}
