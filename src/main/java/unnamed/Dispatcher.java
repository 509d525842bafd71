package unnamed;

import java.util.Vector;

/**
 * Runs each task on a thread of its own, away from the UI thread, and holds the import mode:
 * 0 normal, 1 the file browser imports a licence file, 2 it imports an SSH key.
 */
public final class Dispatcher {

	private static final Logger log = Logger.getLogger(Dispatcher.class);
	private static Dispatcher instance;

	/**
	 * The running tasks, oldest first.
	 */
	private final Vector running = new Vector();
	private int mode = 0;

	private Dispatcher() {
	}

	public static synchronized Dispatcher getInstance() {
		// Created lazily under the class lock, so all callers share one instance.
		if (instance == null)
			instance = new Dispatcher();
		return instance;
	}

	public static Logger getLog() {
		return log;
	}

	/**
	 * Starts the task on a new thread.
	 */
	public void execute(final AbstractTask task) {
		// A null task is ignored.
		if (task == null)
			return;
		synchronized (this) {
			// Listed before the thread starts, so getCount and isBusy count it at once.
			running.addElement(task);
		}
		new Thread() {
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					if (log.isErrorEnabled())
						log.error("task failed", t);
				} finally {
					synchronized (Dispatcher.this) {
						running.removeElement(task);
					}
				}
			}
		}.start();
	}

	/**
	 * True while another task runs beside the one that asks, or while a file is being chosen for
	 * an import (mode 1 or 2), whose browser is the only one.
	 */
	public synchronized boolean isBusy() {
		return running.size() > 1 || mode != 0;
	}

	/**
	 * The number of running tasks.
	 */
	public synchronized int getCount() {
		return running.size();
	}

	public synchronized MessagePanel getProgressBar() {
		// The newest task's panel; null when nothing runs.
		return running.isEmpty() ? null : ((AbstractTask) running.lastElement()).getProgressPanel();
	}

	public synchronized int getMode() {
		return mode;
	}

	public synchronized void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isImportMode() {
		return getMode() != 0;
	}
}
