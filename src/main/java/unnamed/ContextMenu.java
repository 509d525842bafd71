package unnamed;

import java.util.Vector;

import app.layout.standard.BorderLayout;
import event.EventHandler;
import event.UiEvent;

/**
 * A modal menu of commands over the current screen: choosing a row (FIRE or a tap) closes the menu
 * and hands the row's command to the action listeners; Cancel closes it without a command.
 */
public class ContextMenu extends Dialog {

	private final Table list;
	private final Button cancel = new Button("Cancel");
	private final Vector listeners = new Vector();

	public ContextMenu(SyncApplication app, String title, Button[] buttons) {
		super(title);
		list = new Table(buttons);
		// A choice from the list goes through choose; Cancel is only a closing back command and
		// never tells the listeners.
		list.addItemListener(new MenuChoice(this));
		setLayout(new BorderLayout());
		add("Center", list);
		cancel.setBack(true);
		cancel.setClosing(true);
		addCommand(cancel);
		setFocused(list);
	}

	public void addActionListener(EventHandler l) {
		// Null and duplicates are ignored, so each listener hears a choice once.
		if (l != null && !listeners.contains(l)) {
			listeners.addElement(l);
		}
	}

	/**
	 * The chosen row: closes the menu, then tells the listeners.
	 */
	void choose() {
		Object item = list.getSelectedItem();
		dismiss();
		// With no row or a non-Button selection the menu closes silently.
		if (item instanceof Button) {
			// The event's component is the chosen Button, which listeners compare with their own
			// buttons.
			UiEvent e = new UiEvent(item);
			for (int i = 0; i < listeners.size(); i++) {
				((EventHandler) listeners.elementAt(i)).handle(e);
			}
		}
	}

	/**
	 * Listener on the menu's list.
	 */
	static class MenuChoice implements EventHandler {
		private final ContextMenu menu;

		MenuChoice(ContextMenu menu) {
			this.menu = menu;
		}

		public void handle(UiEvent event) {
			menu.choose();
		}
	}
}
