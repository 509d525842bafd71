/*
 * Runs one sync setup as a task. It resolves the setup's source and target bookmarks to
 * file-system handles, picks the named file filter and computes a deadline. It then calls
 * FileCopier.sync, repeating after a pause in continuous mode. cancel and abort set a flag and
 * wake the pause through pauseLock. shutdown disconnects both handles and closes their factories.
 */
package unnamed;

public class SyncJob extends AbstractTask {

    private final static Logger log = Logger.getLogger(SyncJob.class);
    private SyncConfig config;
    private AbstractFileSystem sourceServer;
    private AbstractFileSystem destServer;
    private String myResult;
    /**
     * Monitor that is passed to FileCopier.sync only in continuous mode and that cancel and abort
     * notify to end a pause early.
     */
    private Object pauseLock = new Object();
    /**
     * Once set, a failure caught in execute ends the loop instead of being retried or rethrown.
     */
    private boolean canceled = false;

    public SyncJob( SyncApplication app, SyncConfig profile ) {
        super(app);
        this.config = profile;
    }

    public void execute() throws CodedException2 {
        if ( !AppContext.app.isValid() )
            throw new CodedException2( 327 );
        ConfigNode sourceBook = ConfigNode.find( config.getSourceServer() );
        ConfigNode targetBook = ConfigNode.find( config.getTargetServer() );
        if ( sourceBook == null )
            throw new CodedException2( 76, "No such source bookmark: " + config.getSourceServer() );
        if ( targetBook == null )
            throw new CodedException2( 76, "No such target bookmark: " + config.getTargetServer() );
        sourceServer = AppContext.app.buildHandle( sourceBook );
        destServer = AppContext.app.buildHandle( targetBook );
        boolean move = config.isMove();
        String statedirname = config.getStateDirName();
        boolean continuous = config.isContinuousSync();
        boolean confirmoverwrites = config.isAskBeforeOverwrite();
        int continuousinterval = config.getContinuousInterval();
        //
        // get filter
        FileFilter filter = null;
        // The filter is matched by name against FileFilter.getAll(); when nothing matches, filter
        // stays null and is passed as null.
        String filterChoice = config.getSyncFilter();
        if( filterChoice != null ) {
            FileFilter[] filters = FileFilter.getAll();
            if( filters != null ) {
                for( int i = 0; i < filters.length; i++ ) {
                    if( filters[i].getName().equals( filterChoice ) ) {
                        filter = filters[i];
                        break;
                    }
                }
            }
        }
        //
        long timeout = ((Integer)AppContext.get( "_59" )).intValue() * 60 * 1000;
        // The stored value is in minutes. Zero or less becomes -1, anything else an absolute
        // deadline; for example 5 gives the current time plus 300000 ms.
        if( timeout <= 0 ) timeout = -1L;
        else timeout = System.currentTimeMillis() + timeout;
        //
        // run syncset wrapper around normal sync.
        //
        // on a retryable failure, try up to three times.
        int tries = 0; 
        // tries counts consecutive failed attempts; a continuous run resets it to zero after each
        // successful pass.
        while( tries < 3 ) {
            try {
                tries++;
                checkStopRequested();
                myResult = FileCopier.sync( sourceServer, destServer,
                                confirmoverwrites, (continuous?pauseLock:null), statedirname, 
                                move, 
                                getApplication().getConflictHandler( config ),
                                filter, timeout, this );
                if( continuous ) {
                    synchronized(pauseLock) {
                        setStatus("Pausing " + continuousinterval + " seconds.");
                        // The interval is in seconds. With an interval of 0, wait(0) lasts until
                        // cancel or abort notifies. Any exception from the wait, including
                        // interruption, is ignored.
                        try { pauseLock.wait( continuousinterval*1000 ); } catch (Exception ex) {}
                    }
                    // may have been cancelled or aborted during the pause
                    checkStopRequested();
                    update();
                    tries = 0;
                    continue;
                } else {
                    break;
                }
            } catch( CodedException2 ex ) {
                if( log.isDebugEnabled() )
                    log.debug( "sync run failed. ", ex );
                myResult = ex.toString();
                if( (!canceled) ) {
                    // Rethrows on the third failure or when isFatal() is false; otherwise the
                    // message is shown as status and the loop tries again. For example, failures
                    // with isFatal() true on tries 1 and 2 are retried, and a third is rethrown.
                    if( tries == 3 || !ex.isFatal() )
                        throw ex;
                    setStatus( myResult );
                } else
                    break;
            }
        }
    }

    public String getResult() {
        return myResult;
    }

    /**
     * marks the job as cancelled and wakes up a pausing continuous sync.
     */
    public void cancel() {
        // The flag is set before waking any waiter, so a woken pause that then calls
        // checkStopRequested sees it.
        canceled = true;
        super.cancel();
        synchronized( pauseLock ) {
            pauseLock.notifyAll();
        }
    }

    /**
     * marks the job as cancelled, aborts it and wakes up a pausing
     * continuous sync.
     */
    public void abort() {
        canceled = true;
        super.abort();
        synchronized( pauseLock ) {
            pauseLock.notifyAll();
        }
    }

    /**
     * shuts down a Job: disconnects both folders and closes their factories.
     */
    public void shutdown() {
        // a folder may not have been set.
        AbstractFileSystem[] folders = getFileSystems();
        if( folders != null ) {
            for( int i = 0; i < folders.length; i++ ) {
                if( folders[i] == null ) continue;
                try {
                    // If disconnect throws anything, reconnect is called on that handle, and
                    // closing its factory below still proceeds.
                    folders[i].disconnect();
                }                         catch (Throwable cause) {
                    folders[i].reconnect();
                }
                try {
                    final Adapter f = folders[i].getFactory();
                    if( f != null )
                        f.close();
                } catch( CodedException2 ex ) {
                    // Errors closing a factory are only logged at debug level, so the remaining
                    // handle is still shut down.
                    if( log.isDebugEnabled() )
                        log.debug( "problem shutting down factory.", ex );
                }
            }
        }
    }

    public AbstractFileSystem[] getFileSystems() {
        // A new array on each call; both entries are null until execute has built the handles.
        return new AbstractFileSystem[]{sourceServer, destServer};
    }
}
