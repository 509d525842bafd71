package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Reads the text of the button carried as the event's data, stores it as the owner's selection,
 * then refreshes the current screen.
 */
class CommitListener implements EventHandler {

    private final Combiner owner;

    CommitListener(Combiner owner) {
        this.owner = owner;
    }

    @Override
	public void handle(UiEvent event) {

        String selection = ((AbstractButton) event.getData()).getText();

        owner.setSelection(selection);

        App.getInstance().getCurrentScreen().refresh();

    }
}
