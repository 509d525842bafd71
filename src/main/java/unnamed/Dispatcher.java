package unnamed;

import java.util.Vector;

/**
 * Runs tasks one after another on a worker thread, away from the UI thread, and holds the
 * import mode: 0 normal, 1 the file browser imports a licence file, 2 it imports an SSH key.
 */
public final class Dispatcher implements Runnable {

	private static final Logger log = Logger.getLogger(Dispatcher.class);
	private static Dispatcher instance;

	private final Vector queue = new Vector();
	private AbstractTask current;
	private Thread worker;
	private int mode = 0;

	private Dispatcher() {
	}

	public static synchronized Dispatcher getInstance() {
		if (instance == null)
			instance = new Dispatcher();
		return instance;
	}

	public static Dispatcher get() {
		return getInstance();
	}

	public static Logger getLog() {
		return log;
	}

	/**
	 * Queues the task; it runs when the tasks queued before it have ended.
	 */
	public synchronized void execute(AbstractTask task) {
		if (task == null)
			return;
		queue.addElement(task);
		if (worker == null) {
			worker = new Thread(this);
			worker.start();
		}
	}

	public void dispatch(AbstractTask task) {
		execute(task);
	}

	public void start(AbstractTask task) {
		execute(task);
	}

	public void run() {
		while (true) {
			AbstractTask task;
			synchronized (this) {
				if (queue.isEmpty()) {
					worker = null;
					current = null;
					return;
				}
				task = (AbstractTask) queue.elementAt(0);
				queue.removeElementAt(0);
				current = task;
			}
			try {
				task.run();
			} catch (Throwable t) {
				if (log.isErrorEnabled())
					log.error("task failed", t);
			}
			synchronized (this) {
				current = null;
			}
		}
	}

	/**
	 * True while tasks wait behind the running one.
	 */
	public synchronized boolean isBusy() {
		return !queue.isEmpty();
	}

	/**
	 * The number of tasks running or waiting.
	 */
	public synchronized int getCount() {
		return queue.size() + (current == null ? 0 : 1);
	}

	public synchronized AbstractTask getCurrentTask() {
		return current;
	}

	/**
	 * The progress screen of the running task, or null.
	 */
	public synchronized SessionState getCurrent() {
		return current == null ? null : current.getProgressPanel();
	}

	public synchronized MessagePanel getProgressBar() {
		return current == null ? null : current.getProgressPanel();
	}

	public synchronized int getMode() {
		return mode;
	}

	public synchronized void setMode(int mode) {
		this.mode = mode;
	}

	public int getLicenseType() {
		return getMode();
	}

	public void setLicenseType(int mode) {
		setMode(mode);
	}

	public void setState(int mode) {
		setMode(mode);
	}

	public boolean isImportMode() {
		return getMode() != 0;
	}
}
