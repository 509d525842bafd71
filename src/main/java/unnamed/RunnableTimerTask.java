/*
 * A `TimerTask` that runs a wrapped `Runnable` once and logs any `Exception` it throws instead of
 * letting it reach the timer. It then drops the runnable and wakes threads waiting on the optional
 * lock.
 */
package unnamed;

import java.util.TimerTask;

public class RunnableTimerTask extends TimerTask {
  private static Logger log;
  private Runnable task = null;
  private Object lock = null;

  public RunnableTimerTask(Runnable task) {
    this(task, null);
  }

  public RunnableTimerTask(Runnable task, Object lock) {
    this.task = task;
    this.lock = lock;
  }

  public void run() {
    if (log.isDebugEnabled()) {
      log.debug("TimerTask started.");
    }

    if (this.task == null) {
      log.warn("null runnable");
    } else {
      try {
        this.task.run();
      } catch (Exception e) {
        log.error("problem with timer task ", e);
      } finally {
        if (log.isDebugEnabled()) {
          log.debug("TimerTask completed.");
        }

        // After clearing, a second run only logs "null runnable" and wakes no one.
        this.task = null;
        if (this.lock != null) {
          // `notifyAll` needs the lock's monitor, hence the synchronized block.
          synchronized(this.lock) {
            this.lock.notifyAll();
          }
        }

      }
    }
  }

  static {
    log = Logger.getLogger(RunnableTimerTask.class);
  }
}
