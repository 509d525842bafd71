package unnamed;

/**
 * Base for task handlers: tracks stop requests and the in-progress and
 * verbose flags, and passes log messages to the context's session state.
 */
public abstract class ConnectionInfo implements LoginInfo
{
	private boolean inProgress = false;
	/**
	 * Volatile so a stop requested from another thread is seen by the task thread polling
	 * checkStopRequested.
	 */
	private volatile boolean stopRequested = false;
	private LicenseBase context;
	private boolean verbose = false;

	public ConnectionInfo(LicenseBase context)
	{
		this.context = context;
		// Leaves the stop flag false, so a new handler never starts already stopped.
		clearStopRequest();
	}

	public void update()
	{
		// Blocks until the shared context is no longer busy; returns at once if it is idle.
		context.waitWhileBusy();
	}

	/**
	 * Request the Task abort itself.
	 */
	public void requestStop()
	{
		stopRequested = true;
	}

	public void clearStopRequest()
	{
		if (!stopRequested)
			return;

		stopRequested = false;
	}

	/**
	 * Get the verbose mode.
	 * @return True if verbose.
	 */
	public boolean isVerbose()
	{
		return verbose;
	}

	/**
	 * Set whether to run in verbose mode.
	 * @param v True if verbose.
	 */
	public void setVerbose(boolean v)
	{
		verbose = v;
	}

	/**
	 * Throws if a stop was requested.
	 * @throws CodedException2 if stop was requested.
	 */
	public void checkStopRequested() throws CodedException2
	{
		// Tasks call this between steps; the request is not cleared here, so later checks keep
		// throwing until clearStopRequest.
		if (stopRequested)
			throw new CodedException2
				(76, "Task stopped. ");
	}

	public boolean isInProgress()
	{
		return inProgress;
	}

	public void setInProgress(boolean inProgress)
	{
		this.inProgress = inProgress;
	}

	/**
	 * Passes the message to the context's session state, if there is one.
	 */
	public void setStatus(String msg)
	{
		// Logging is dropped silently when the context has no session state.
		SessionState ss = context.getSessionState();
		if (ss != null)
			ss.setTitle(msg);
	}

	/**
	 * Receives messages; does nothing by default.
	 */
	public void onMessage(String msg)
	{
	}

	/**
	 * Receives progress updates; does nothing by default.
	 */
	public void onProgress(int asPercentage)
	{
	}

	public abstract String askChoice(String title,
			String message, String[] choices, int defaultChoice);

	public abstract String askConfirm(String title,
		String message, boolean required, String defaultName);

	public boolean isCancelled()
	{
		return stopRequested;
	}
}
