/*
 * Starts an AbstractTask and then polls every 300 ms, moving the dispatcher's progress bar as a
 * percentage of a 12-second timeout. It returns when the task finishes, and aborts it when the
 * timeout passes or cancel is called. The bar is reset to -1 on every exit.
 */
package unnamed;

class ProgressTask implements Runnable {
	private final Dispatcher dispatcher;
	private double timeoutMillis;
	private AbstractTask control;
	private long startTime;
	/**
	 * Volatile so a cancel from another thread is seen by the polling loop.
	 */
	private volatile boolean cancelled;
	
	ProgressTask(Dispatcher dispatcher, AbstractTask control) {
		this.dispatcher = dispatcher;
		cancelled = false;
		timeoutMillis = (double) 12000;// timeout
		this.control = control;
	}
	
	private void requestStop() {
		cancelled = true;
	}




	
	public void run() {
		try {
		startTime = System.currentTimeMillis();
		control.start();
		dispatcher.getProgressBar().setProgress(-1);
		dispatcher.getProgressBar().setColor(0xFF4848);
		int lastPercent = 0;
		double elapsedTime = 0;
		do {
			// Uses the elapsed time from the previous pass, so a measured 12100 ms leads to an
			// abort on the next pass.
			if(!(elapsedTime < timeoutMillis))
				{
					forceStop(); //too long
					return;
				}
			elapsedTime = (double) (System.currentTimeMillis() - startTime);
			try {
				Thread.sleep(300);
			} catch(Exception e) {}
			
			if(timeoutMillis > 0 && elapsedTime > 0) {
				// 3000 ms of 12000 gives 25.
				int percent = (int)((elapsedTime * 100) / timeoutMillis);
				if(percent != lastPercent) {
					dispatcher.getProgressBar().setProgress(percent);
					lastPercent = percent;
				}
			}
			if(control.isFinished()) return; //done
		} while(!cancelled);
		forceStop(); //cancelled
		return;
		} finally {
			dispatcher.getProgressBar().setProgress(-1);
		}
	}
	
	/**
	 * A failing abort is only logged at debug level.
	 */
	private void forceStop() {
		try
		{
			control.abort();
		}
		catch(Throwable t)
		{
			if (Dispatcher.getLog().isDebugEnabled())
			{
				Dispatcher.getLog().debug("problem forcing stop.", t);
			}
		}
	}

	// lets other classes cancel the running task
	static void cancel(ProgressTask task) {
		task.requestStop();
	}

}
