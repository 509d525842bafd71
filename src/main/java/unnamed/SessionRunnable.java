package unnamed;

class SessionRunnable implements Runnable {
	private final SessionConnector uncriptedTask;

	SessionRunnable(SessionConnector uncrypted)
	{
		uncriptedTask = uncrypted;
	}

	public void run()
	{
		// Connects on this thread and only then clears the busy flag, so waiters in release stay
		// blocked for the whole connect.
		SessionConnector.getContext(uncriptedTask).connect(SessionConnector.getLoginInfo(uncriptedTask), SessionConnector.getSessionState(uncriptedTask));
		// Not reached if connect throws, which would leave the context busy.
		SessionConnector.getContext(uncriptedTask).setBusy(false);
	}
}
