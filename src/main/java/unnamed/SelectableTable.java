package unnamed;

import model.ListModel;

/**
 * Popup table of a combo box that restores the combo box's selected row the first time it is drawn.
 *
 * @see ComboBoxWidget
 *
 */
class SelectableTable extends Table {

    /**
     * Set in the constructor and cleared on the first restoreSelection, so the selection is
     * applied again only once.
     */
    boolean firstRun;

    /**
     * Combo box that owns this table.
     */
    private final ComboBoxWidget owner;

    /**
     * SelectableTable constructor.
     *
     * @param owner owning combo box
     * @param model table model
     */
    SelectableTable(ComboBoxWidget owner, ListModel model) {
        super(model);
        this.owner = owner;
        this.firstRun = true;
    }

    /**
     * On the first call, select the popup list's selected index again if it lies within its rows.
     *
     * @param canvas target canvas
     */
    public void restoreSelection(Canvas canvas) {
        // The superclass runs first, and the owner's selection is then set again on top of its
        // result.
        super.restoreSelection(canvas);

        if (firstRun) {
            firstRun = false;
            int i = ComboBoxWidget.popupListOf(owner).getSelectedIndex();
            // The index is applied again only if it lies within 0 to count minus 1, so -1 or a
            // stale index is ignored.
            if (i >= 0 && i < ComboBoxWidget.popupListOf(owner).getItemCount()) {
                ComboBoxWidget.popupListOf(owner).setSelectedIndex(i);
            }
        }
    }

    /**
     * Ignored while the application state is 2 or 5.
     * @param appState state index
     */
    public void handleOpen(int appState) {
        // Opening and closing are skipped when the game action for this state is 2 or 5.
        if (App.getInstance().getGameAction(appState) == 2
                || App.getInstance().getGameAction(appState) == 5) {
            return;
        }
        super.handleOpen(appState);
    }

    /**
     * Ignored while the application state is 2 or 5.
     * @param appState state index
     */
    public void handleClose(int appState) {
        if (App.getInstance().getGameAction(appState) == 2
                || App.getInstance().getGameAction(appState) == 5) {
            return;
        }
        super.handleClose(appState);
    }
}
