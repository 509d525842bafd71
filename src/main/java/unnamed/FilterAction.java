/*
 * Runs one edit on the global filter list held by FileFilter. Mode 0 validates a filter and stores
 * it, and mode 3 asks for confirmation and removes one; other modes change nothing. Each change
 * reads the full array with getAll, builds a new list and writes it back with setAllFilters.
 * finish then refreshes the list panel.
 */
package unnamed;

public class FilterAction extends AbstractTask {
    private FilterListPanel viewRefresher;
    private FileFilter filter = null;
    private FileFilter previousFilter = null;
    private int mode;
    private String message = null;
    private AuthDialog callback;

    public FilterAction(SyncApplication context, FileFilter filter, FileFilter previousFilter, int mode, FilterListPanel viewRefresher, AuthDialog callback) {
        super(context);
        this.callback = callback;
        this.viewRefresher = viewRefresher;
        this.filter = filter;
        this.previousFilter = previousFilter;
        this.mode = mode;
    }

    /**
     * Drops every entry equal to f, so duplicates go together; the rest keep their order.
     */
    private void removeFilterFromList(FileFilter f) {
        FileFilter[] filters = FileFilter.getAll();
        ObjectList remain = new ObjectList(filters.length);
        for(int i = 0; i < filters.length; ++i) {
            if(!filters[i].equals(f)) {
                remain.add(filters[i]);
            }
        }

        FileFilter[] filterList = new FileFilter[remain.size()];
        remain.toArray(filterList);
        FileFilter.setAllFilters(filterList);
    }

    public void execute() throws CodedException2 {
        switch(this.mode) {
        case 0:
            // add the filter, replacing the previous one if given
            String selectedNode = this.filter.getName().trim();
            // These checks run before anything is removed, so a rejected filter leaves the list
            // untouched. The name is trimmed first, so "  " fails the length check with code 52.
            if(selectedNode.equals("NONE")) {
                throw new CodedException2(76, " Invalid filter string: NONE");
            }

            if(selectedNode.length() == 0) {
                throw new CodedException2(52, " Filter string.");
            }

            if(!this.filter.includesFiles() && !this.filter.includesDirs()) {
                throw new CodedException2(76, "Select at least one checkbox!");
            }

            if(this.previousFilter != null) {
                this.removeFilterFromList(this.previousFilter);
            }

            FileFilter[] filters = FileFilter.getAll();
            ObjectList v = new ObjectList(filters.length);
            boolean added = false;

            // An existing equal filter is swapped for the new object in the same position. Only
            // when none matches is the new one appended at the end.
            for(int i = 0; i < filters.length; ++i) {
                if(!filters[i].equals(this.filter)) {
                    v.add(filters[i]);
                } else {
                    v.add(this.filter);
                    added = true;
                }
            }

            if(!added) {
                v.add(this.filter);
            }

            FileFilter[] filterList = new FileFilter[v.size()];
            v.toArray(filterList);
            FileFilter.setAllFilters(filterList);
            break;
        case 3:
            // remove the filter after confirmation
            String result = this.askChoice("Confirm", "Remove filter: " + this.filter.getName(), new String[]{"Ok", "Cancel"}, -1);
            // Any answer other than "Ok" leaves the list as it is.
            if(!result.equals("Ok")) {
                this.message = null;
                return;
            }

            this.removeFilterFromList(this.filter);
        }

    }

    public boolean canUndo() {
        return false;
    }

    public boolean isRepeatable() {
        return false;
    }

    public String getResult() {
        return this.message;
    }

    /**
     * Refreshes the list and then returns to it, also from the edit dialog that saved a filter.
     */
    public void finish() {
        this.viewRefresher.refresh();
        if(this.callback != null) {
            this.viewRefresher.show();
        }

    }

    public AbstractFileSystem[] getFileSystems() {
        return null;
    }
}
