package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Base of the work the application does off the UI thread. The Dispatcher runs it: while the
 * work method runs, a progress screen shows the task's status lines (blocking tasks), questions
 * to the user come up as dialogs, and at the end the result is shown and the next screen opened.
 * Subclasses override the hooks they need.
 */
public abstract class AbstractTask extends ConnectionInfo implements Runnable {

	private static final Logger log = Logger.getLogger(AbstractTask.class);

	private final SyncApplication application;
	private MessagePanel progressPanel;
	private volatile boolean finished = false;
	private volatile boolean successful = false;
	private Throwable error;

	public AbstractTask(SyncApplication application) {
		super(application);
		this.application = application;
	}

	/**
	 * The work of the task; runs on the dispatcher's thread.
	 */
	public abstract void execute() throws CodedException2;

	/**
	 * The text shown when the task has ended, or null for none.
	 */
	public String getResult() {
		return null;
	}

	/**
	 * The screen shown when the task has ended, or null to go back to the screen it came from.
	 */
	public AuthDialog createResult() {
		return null;
	}

	/**
	 * True when a progress screen is shown while the task runs.
	 */
	public boolean isBlocking() {
		return true;
	}

	/**
	 * True when the progress screen offers Stop.
	 */
	public boolean isCancellable() {
		return true;
	}

	/**
	 * The user asked the task to stop.
	 */
	public void cancel() {
		requestStop();
	}

	/**
	 * The task must stop now.
	 */
	public void abort() {
		cancel();
	}

	/**
	 * Runs after the work method failed or was stopped: closes what the task opened.
	 */
	public void shutdown() {
	}

	/**
	 * Runs after the work method, whatever its outcome.
	 */
	public void release() {
	}

	/**
	 * Runs after the work method succeeded, before the result is shown.
	 */
	public void finish() {
	}

	/**
	 * The file systems the task works on.
	 */
	public AbstractFileSystem[] getFileSystems() {
		return null;
	}

	public SyncApplication getApplication() {
		return application;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public Throwable getError() {
		return error;
	}

	public MessagePanel getProgressPanel() {
		return progressPanel;
	}

	/**
	 * Runs the task on a thread of its own.
	 */
	public void start() {
		new Thread(this).start();
	}

	public void run() {
		// State is reset at the start, so a task object can be run again.
		finished = false;
		successful = false;
		error = null;
		clearStopRequest();
		setInProgress(true);
		progressPanel = null;
		if (isBlocking()) {
			progressPanel = new MessagePanel(application);
			progressPanel.setInput("Please wait ..");
			progressPanel.setTitle("");
			if (isCancellable()) {
				final Button stop = new Button("Stop", application.getExitImage());
				progressPanel.addItem(stop);
				progressPanel.setListener(new EventHandler() {
					public void handle(UiEvent event) {
						if (event.getComponent() == stop)
							cancel();
					}
				});
			}
			// The progress screen is up before the work method starts, so status and progress from
			// execute have somewhere to show.
			application.connect(this, progressPanel);
		}
		try {
			execute();
			successful = true;
		} catch (Throwable t) {
			error = t;
			if (log.isDebugEnabled())
				log.debug("task failed", t);
		}
		// Failures in shutdown and release are logged and dropped, so each hook runs and the task
		// always reaches finished.
		try {
			if (!successful)
				shutdown();
		} catch (Throwable t) {
			if (log.isDebugEnabled())
				log.debug("problem shutting down", t);
		}
		try {
			release();
		} catch (Throwable t) {
			if (log.isDebugEnabled())
				log.debug("problem releasing", t);
		}
		setInProgress(false);
		// Finished is set after cleanup, but before the message and the next screen are shown.
		finished = true;
		// The progress screen is closed before any message is shown.
		if (progressPanel != null)
			application.deactivate();
		if (!successful) {
			// showMessageAndWait holds this thread until the user dismisses it, so the next screen
			// opens only afterwards.
			application.showMessageAndWait(describe(error));
		} else {
			String result = getResult();
			if (result != null && result.length() > 0)
				application.showMessageAndWait(result);
			finish();
		}
		// createResult is only called after success; on failure the screen the task came from
		// stays.
		AuthDialog next = successful ? createResult() : null;
		if (next != null)
			next.show();
	}

	private String describe(Throwable t) {
		// The toString of CodedException2 gives its own text followed by the wrapped cause's.
		if (t instanceof CodedException2)
			return t.toString(); // its text, then the wrapped cause's
		if (t instanceof CodedException) {
			String m = t.getMessage();
			if (m != null)
				return m;
		}
		return "Failed: " + t.toString();
	}

	public void onProgress(int asPercentage) {
		// The field is read once so the null check and the call see the same panel.
		MessagePanel p = progressPanel;
		if (p != null)
			p.setProgress(asPercentage);
	}

	/**
	 * Shows the choices as buttons and waits for one to be pressed; returns its label.
	 */
	public String askChoice(String title, String message, String[] choices, int defaultChoice) {
		MessagePanel dialog = new MessagePanel(application);
		dialog.setInput(title);
		dialog.setTitle(message);
		Button[] buttons = new Button[choices.length];
		for (int i = 0; i < choices.length; i++) {
			buttons[i] = new Button(choices[i]);
			// An out-of-range defaultChoice leaves every button without the default mark.
			if (i == defaultChoice)
				buttons[i].setDefault(true);
			dialog.addItem(buttons[i]);
		}
		Button pressed = waitFor(dialog);
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == pressed)
				return choices[i];
		}
		// Null when the wait was interrupted before any button was pressed.
		return null;
	}

	/**
	 * Asks for a text with Ok and Cancel; returns null on Cancel.
	 */
	public String askConfirm(String title, String message, boolean masked, String defaultText) {
		InputDialog dialog = new InputDialog(application, title, message, masked);
		if (defaultText != null)
			dialog.setValue(defaultText);
		Button ok = new Button("Ok", application.getOkImage());
		Button cancel = new Button("Cancel", application.getExitImage());
		dialog.addItem(ok);
		dialog.addItem(cancel);
		Button pressed = waitFor(dialog);
		if (pressed != ok)
			return null;
		return dialog.getValue();
	}

	/**
	 * Shows the dialog over the task's screen until one of its buttons is pressed.
	 */
	private Button waitFor(MessagePanel dialog) {
		final Button[] selected = new Button[1];
		dialog.setListener(new PasswordListener(application, selected));
		// overrideLock is held for the whole dialog, so only one task dialog shows at a time and
		// other tasks asking block here. Locks are taken in the order overrideLock, then selected.
		synchronized (LicenseBase.overrideLock) {
			synchronized (selected) {
				application.setOverridePanel(dialog);
				while (selected[0] == null) {
					try {
						// wait releases the selected monitor but keeps overrideLock; the loop ends
						// once selected[0] is set.
						selected.wait();
					} catch (InterruptedException e) {
						// An interrupt ends the wait with selected[0] possibly still null.
						break;
					}
				}
			}
			// The panel is cleared while overrideLock is still held, so no other task can put up
			// its dialog before this one is gone.
			application.clearOverridePanel();
		}
		return selected[0];
	}
}
