package unnamed;

/**
 * Setup action: 0 saves with an overwrite prompt, 1 removes after a confirmation.
 */
public class SetupAction extends AbstractTask {
	private static final Logger log = Logger.getLogger(SetupAction.class);
	private int action;
	private SyncConfig setup;
	private Configurable callback;
	private String result;

	public SetupAction(SyncApplication app, SyncConfig setup, int action, Configurable setupScreen) {
		super(app);
		this.action = action;
		this.callback = setupScreen;
		this.setup = setup;
	}

	/**
	 * Any other action value does nothing and leaves the result null.
	 */
	public void execute() throws CodedException2 {
		switch (action) {
		case 0:
			// Only an existing setup with the same name triggers the prompt; choosing Cancel
			// leaves the stored setup untouched.
			if (SyncConfig.getProfile(setup.getEntryName()) != null) {
				String res = askChoice("Confirm",
						"Setup '" + setup.getEntryName() + "' already exists.  Overwrite?",
						new String[] { "Ok", "Cancel" }, -1);
				// Any answer but "Ok" counts as Cancel and returns before anything is stored.
				if (!res.equals("Ok")) {
					result = "Setup not saved.";
					return;
				}
			}
			try {
				SyncConfig.setProfile(setup.getEntryName(), setup,
						true);
				// Reload runs only after the store returns, so the screen is refreshed only for a
				// stored setup.
				callback.reload();
				result="Setup saved.";
			} catch (CodedException2 e) {
				if (log.isErrorEnabled()) {
					log.error("invalid sync input. ", e);
				}
				// The store error becomes code 76 with its message appended; the cause itself is
				// only logged.
				throw new CodedException2(76,
						"Failed to save setup. " + e.getMessage());
			}
			break;
		case 1:
			String res = askChoice("Confirm",
					"Really remove setup: "+setup.getEntryName()+" ?",
					new String[] { "Ok", "Cancel" }, -1);
			if (res.equals("Ok")) {
				try {
					// Storing null under the name is how the setup is removed.
					SyncConfig.setProfile(setup.getEntryName(), null, true);
					callback.reload();
					result="Setup removed.";
				} catch (CodedException2 e) {
					if (log.isErrorEnabled()) {
						log.error("removing falied. ", e);
					}
					// The store error is rethrown with code 76 and the original message added.
					throw new CodedException2(76,
							"Failed to remove setup. " + e.getMessage());
				}
			} else {
				result = "Setup not removed.";
				return;
			}
			break;
		}

	}

	public boolean isBlocking() {
		return false;
	}

	public boolean isCancellable() {
		return false;
	}

	/**
	 * Stays null when execute throws or the action is neither 0 nor 1.
	 */
	public String getResult() {
		return result;
	}

}
