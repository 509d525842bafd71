package unnamed;

class ConnectionEngineTask implements Runnable {

    private final ConnectionTask task;

    ConnectionEngineTask( final ConnectionTask task ) {
        super();
        this.task = task;
    }

    /**
     * Refreshes the local view with the task's current directory and its remote file list.
     */
    public void run() {
        ConnectionTask.getLocalView( task ).update( 
            ConnectionTask.getCurrentDir( task ), ConnectionTask.getRemoteFiles( task ) );
    }
}
