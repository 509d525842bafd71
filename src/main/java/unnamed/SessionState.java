package unnamed;

/**
 * The screen a running task reports to: it is shown while the task runs and receives the task's
 * status lines.
 */
public interface SessionState {

	/**
	 * The screen to show while the task runs.
	 */
	public Component getView();

	/**
	 * Shows a status line of the task.
	 */
	public void setTitle(String msg);
}
