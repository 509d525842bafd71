/*
 * Repeats the wrapped task's connect call through its static accessors, then clears the context's
 * busy flag after connect returns.
 */
package unnamed;

class SessionRunnable implements Runnable {
	private final ActivateWithStateTask task;

	SessionRunnable(ActivateWithStateTask task)
	{
		this.task = task;
	}

	public void run()
	{
		ActivateWithStateTask.getContext(task).connect(ActivateWithStateTask.getLoginInfo(task), ActivateWithStateTask.getSessionState(task));
		ActivateWithStateTask.getContext(task).setBusy(false);
	}
}
