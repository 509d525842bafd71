/*
 * Runnable that, when run, hands the task's current directory and file list to the task's local
 * view.
 */
package unnamed;

class ConnectionEngineTask implements Runnable {

    private final ConnectTask task;

    ConnectionEngineTask( final ConnectTask task ) {
        super();
        this.task = task;
    }

    public void run() {
        ConnectTask.localViewOf( task ).setDirectory( 
            ConnectTask.currentDirOf( task ), ConnectTask.filesOf( task ) );
    }
}
