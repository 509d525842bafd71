package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Listens on a combo box's popup list: the chosen row becomes the combo box's selection and the
 * popup closes.
 */
class ComboListener implements EventHandler {

	private final ComboBoxWidget combo;

	ComboListener(ComboBoxWidget combo) {
		this.combo = combo;
	}

	public void handle(UiEvent event) {
		Table popup = ComboBoxWidget.popupListOf(combo);
		if (popup != null) {
			int i = popup.getSelectedIndex();
			// A negative index means no row was chosen, and the previous selection stays.
			if (i >= 0) {
				combo.setSelectedIndex(i);
			}
		}
		// The popup closes whether or not a row was chosen.
		combo.setEnabledState(false);
		combo.repaint();
	}
}
