package unnamed;

import events.Action;
import events.Listener;

class TargetActionListener implements Listener {
	private final Button target;
	private final ExitConfirmAction host;
	
	TargetActionListener(ExitConfirmAction owner, Button b) {
		host = owner;
		target = b;
	}

	/**
	 * Any source other than the target button reshows the parent instead of exiting.
	 */
	public void actionPerformed(Action event) {
				if(event.getSource() == target)
					ExitConfirmAction.getContext(host).exit();
				else
				{
					AppContext.randomSource.show(ExitConfirmAction.getParent(host));
				}
	}
	
}
