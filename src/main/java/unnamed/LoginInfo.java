package unnamed;

/**
 * What a running task offers the file systems, channels and key stores it drives: questions to
 * the user, status and progress reports, the stop check and the pause point. ConnectionInfo is
 * the implementation.
 */
public interface LoginInfo
{
	/**
	 * Asks the user to pick one of the choices; returns the picked text.
	 */
	public String askChoice(String title, String message, String[] choices, int defaultChoice);

	/**
	 * Asks the user for a text, masked when the flag is set; null when cancelled.
	 */
	public String askConfirm(String title, String message, boolean masked, String defaultText);

	/**
	 * Shows what the task is doing now.
	 */
	public void setStatus(String msg);

	/**
	 * Throws once a stop was requested.
	 */
	public void checkStopRequested() throws CodedException2;

	/**
	 * Only reports the cancellation; unlike checkStopRequested it does not throw.
	 */
	public boolean isCancelled();

	/**
	 * Pause point: blocks while the application is paused.
	 */
	public void update();

	public void onProgress(int asPercentage);

	public void onMessage(String msg);
}
