package unnamed;

/**
 * What a running task offers the file systems, channels and key stores it drives: questions to
 * the user, status and progress reports, the stop check and the pause point. ConnectionInfo is
 * the implementation; the aliases are the names the callers use for the same member.
 */
public interface LoginInfo
{
	/**
	 * Asks the user to pick one of the choices; returns the picked text.
	 */
	public String askChoice(String title, String message, String[] choices, int defaultChoice);

	public String ask(String title, String message, String[] choices, int defaultChoice);

	public String askUser(String title, String message, String[] choices, int defaultChoice);

	public String showConfirm(String title, String message, String[] choices, int defaultChoice);

	public String showMessage(String title, String message, String[] choices, int defaultChoice);

	/**
	 * Asks the user for a text, masked when the flag is set; null when cancelled.
	 */
	public String askConfirm(String title, String message, boolean masked, String defaultText);

	public String prompt(String title, String message, boolean masked, String defaultText);

	public String promptText(String title, String message, boolean masked, String defaultText);

	/**
	 * Shows what the task is doing now.
	 */
	public void setStatus(String msg);

	public void setMessage(String msg);

	public void showStatus(String msg);

	public void currentActivity(String msg);

	/**
	 * Throws once a stop was requested.
	 */
	public void checkStopRequested() throws CodedException2;

	public void checkCancel() throws CodedException2;

	public void checkCancelled() throws CodedException2;

	public boolean isCancelled();

	/**
	 * Pause point: blocks while the application is paused.
	 */
	public void update();

	public void refresh();

	public void reportProgress();

	public void onProgress(int asPercentage);

	public void setProgress(int asPercentage);

	public void onMessage(String msg);

	public void setSpeed(String msg);
}
