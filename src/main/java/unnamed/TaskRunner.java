package unnamed;

/**
 * Runnable that either runs a task in one of three modes, or shows a component
 * and sets its painter once the component has been loaded.
 */
class TaskRunner implements Runnable {

    private boolean done;
    private Runnable task;
    private int mode;
    private RuntimeException error;

    private Component target;
    private Painter painter;

    /**
     * Create a task that shows a component or sets its painter.
     *
     * @param target Component to show
     * @param painter Painter to set once the target is loaded, may be <code>null</code> to only show the target
     */
    public TaskRunner(Component target, Painter painter) {
        done = false;
        this.target = target;
        this.painter = painter;
    }

    /**
     * Create a task thread.
     *
     * @param task A task to run
     * @param mode 0 runs the task and notifies waiters, 1 runs the task and keeps any RuntimeException,
     *             2 waits until the done flag is set
     */
    public TaskRunner(Runnable task, int mode) {
        done = false;
        this.task = task;
        this.mode = mode;
    }

    public RuntimeException getError() {
        return error;
    }

    public boolean isDone() {
        return done;
    }

    public void run() {
        // With a target, the runner shows or paints it and ignores mode.
        if (target != null) {
            if (painter == null) {
                App.getInstance().setCurrent(target);
                return;
            }
            // With a painter, the target must be a Dialog, otherwise the cast throws.
            Dialog loadable = (Dialog) target;
            // Polls every 40 ms until loaded. Waiting on App.lock releases it, so other threads
            // can take the lock meanwhile.
            while (!loadable.isLoaded()) {
                try {
                    synchronized (App.lock) {
                        App.lock.wait(40);
                    }
                } catch (InterruptedException ie) {
                }
            }
            target.getContentPane().setPainter(painter);
            return;
        }
        switch (mode) {
            case 0:
                // done is set only after the task returns. If the task throws, no waiter is
                // notified.
                task.run();
                done = true;
                synchronized (App.lock) {
                    // notify wakes only one waiter. Others still wake on their 40 ms timeout and
                    // check their flag again.
                    App.lock.notify();
                }
                break;
            case 1:
                try {
                    task.run();
                } catch (RuntimeException ex) {
                    // A RuntimeException is kept for getError instead of propagating, and done
                    // stays false.
                    error = ex;
                }
                break;
            case 2:
                // Polls every 40 ms. An interrupt is printed and the wait continues.
                while (!done) {
                    synchronized (App.lock) {
                        try {
                            App.lock.wait(40);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                break;
        }
    }
}
