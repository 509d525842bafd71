package unnamed;

class SessionRunnable implements Runnable {
	private final ActivateWithStateTask uncriptedTask;

	SessionRunnable(ActivateWithStateTask uncrypted)
	{
		uncriptedTask = uncrypted;
	}

	public void run()
	{
		// Connects on this thread and only then clears the busy flag, so waiters in release stay
		// blocked for the whole connect.
		ActivateWithStateTask.getContext(uncriptedTask).connect(ActivateWithStateTask.getLoginInfo(uncriptedTask), ActivateWithStateTask.getSessionState(uncriptedTask));
		// Not reached if connect throws, which would leave the context busy.
		ActivateWithStateTask.getContext(uncriptedTask).setBusy(false);
	}
}
