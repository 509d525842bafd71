package unnamed;

import ui.ActionEvent;
import ui.ActionListener;

class FilterPanelListener implements ActionListener
{

    /**
     * Collects the filter form's fields and the panels needed to apply or show help for them.
     */
    FilterPanelListener(FilterListPanel base, TextInput namefld, TextInput sizefld, FilterModel rulemodel, FileFilter filter, FilterListPanel browser, AuthDialog view)
    {
        this.base = base;
        this.namefld = namefld;
        this.sizefld = sizefld;
        this.rulemodel = rulemodel;
        this.filter = filter;
        this.browser = browser;
        this.view = view;
    }

    /**
     * Events from other widgets are ignored; only back, save and help buttons act.
     */
    public void handleEvent(ActionEvent ev)
    {
        Widget evWidget = ev.getSource();
        if(evWidget == null)
            return;
        if(evWidget == FilterListPanel.getBackButton(base))
        {
            base.goBack();
        } else
        if(evWidget == FilterListPanel.getSaveButton(base))
        {
            // A fresh filter is built from the form; the edited one is passed along separately so
            // the action can replace it.
            FileFilter newFilter = new FileFilter("", false, false);
            newFilter.setName(namefld.getText());
            newFilter.setSize(sizefld.getText());
            newFilter.setRules(rulemodel.getRules());
            Dispatcher.getInstance().dispatch(new FilterAction(base.getOwnerPanel(), newFilter, filter, 0, browser, view));
        } else
        if(evWidget == FilterListPanel.getHelpButton(base))
        {
            HelpDialog help = new HelpDialog(base.getOwnerPanel(), view);
            help.setResourceMap(base.getOwnerPanel().getResourceMap());
            help.show();
            // The page is set after show(), so the dialog exists before content loads.
            help.setPage("/dox/filefilter.dox");
        }
    }

    private final TextInput namefld;
    private final TextInput sizefld;
    private final FilterModel rulemodel;
    private final FileFilter filter;
    private final FilterListPanel browser;
    private final AuthDialog view;
    private final FilterListPanel base;
}
