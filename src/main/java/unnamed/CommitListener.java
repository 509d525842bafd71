package unnamed;

import events.Event;
import events.Listener;

class CommitListener implements Listener {

    private final Combiner owner;

    CommitListener(Combiner owner) {
        this.owner = owner;
    }

    @Override
	public void onAction(Event event) {

        String selection = ((AbstractButton) event.getSource()).getLabel();

        owner.setSelection(selection);

        App.getInstance().getDisplay().refresh();

    }
}
