/*
 * Lets the user browse a remote file system and pick an entry from it. connectAndWait builds a
 * handle for the address, shows a BrowseView, then starts a worker thread running browse() and
 * waits on lock. browse() carries out whatever is in the action field: it connects, lists the
 * target directory into the view, or disconnects. handle() maps the registered buttons to new
 * actions and starts a fresh worker for each one, except select, which stores the chosen entry and
 * wakes the waiter so that onBrowse receives it. The action, target, currentDir, error and
 * pendingBrowse fields are written by the event handler and by the worker threads.
 */
package unnamed;

import event.UiEvent;
import event.EventHandler;

/**
 * the browse thread. lists the directories of a remote file system on a
 * separate thread and hands the selected directory to onBrowse().
 */

public abstract class BrowseThread extends AbstractTask
  implements Runnable, EventHandler
{
	private final static Logger log = Logger.getLogger(BrowseThread.class);

  /**
   * Action codes read by the switch in browse(); action starts as connectAction, so the first
   * worker connects.
   */
  final int connectAction = 0, disconnectAction = 1, listAction = 2;
  private int action = connectAction;

  private AbstractFileSystem connection = null;

  /**
   * Holds the directory last listed, or the selected entry after select; it is passed to onBrowse
   * and set to null once a disconnect finishes.
   */
  private FileNode currentDir = null; // the return value
  /**
   * The next directory to list: either a FileNode, or a String path that browse() resolves against
   * currentDir.
   */
  private Object target = null;
  private BrowseView view = null;

  private boolean dirsOnly = false;
  private String extensionFilter = "";
  private AuthDialog listener;

  /**
   * Monitor that connectAndWait waits on; it is notified on select, on a browse failure, and after
   * a disconnect.
   */
  private Object lock = new Object();

  private Button upEvent, disconnectEvent, selectEvent, openEvent;
  /**
   * Set by the worker when browsing fails, and thrown by connectAndWait once it wakes.
   */
  private CodedException2 error = null;

  private ConfigNode address = null;

  /**
   * Set only by the select event, so connectAndWait can tell a selection apart from a wake-up
   * caused by an error or a disconnect.
   */
  private boolean pendingBrowse = false;

  public BrowseThread( SyncApplication context, ConfigNode address, boolean dirsOnly,
                       String extensionFilter,
                       AuthDialog listener )
  {
    super( context );

    this.address = address;
    this.listener = listener;

    this.dirsOnly = dirsOnly;
    this.extensionFilter = extensionFilter;
  }

  /**
   * synchronous
   */
  public void connectAndWait() throws CodedException2
  {
    connection = getApplication().buildHandle( address );
    ConnectTask.recordConnection( address );

    view = new BrowseView( this, getApplication() );
    view.show();

    synchronized( lock )
    {
      try
      {
        // The browse thread is started while the lock is held, so its notify cannot come before
        // this wait. Blocks until the browse thread or the select event calls notify; an
        // interrupt just ends the wait.
        startThread();
        lock.wait();
      }
      catch( Exception i )
      {
      }
    }

    // When the wake-up came from an error or a disconnect, onBrowse is skipped and only the error
    // check follows.
    if( pendingBrowse ) // selectEvent
    {
      onBrowse( currentDir );
    }

    // The listener is shown in every outcome, before any stored error is rethrown.
    listener.show();
    if( error != null )
    {
      throw error;
    }
  }

  /**
   * Runs on the caller's thread; if disconnecting fails, it logs a warning and tries reconnect,
   * and a failure of that reconnect is dropped.
   */
  public void disconnect()
  {
    try
    {
      if( connection != null )
      {
        super.setStatus( "Disconnecting.." );
        connection.disconnect();
      }
    }
    catch( Exception i )
    {
      if( log.isWarnEnabled() )
      {
    	  log.warn( "problem disconnecting. ", i );
      }
      try
      {
        connection.reconnect();
      }
      catch( Exception e )
      {
      }

    }
  }

  /**
   * Returns a single-element array whose element is null until connectAndWait has built the
   * handle.
   */
  public AbstractFileSystem[] getFileSystems()
  {
    return new AbstractFileSystem[]
      {
        connection};
  }

  private void startThread()
  {
    // Every call starts a new thread, and browse() reads action and target as they stand when that
    // thread runs.
    Thread thread = new Thread( new Runnable() { public void run() { browse(); } } );
    thread.start();
  }

  /**
   * thread body: connects, lists or disconnects depending on the pending action.
   */
  public void browse()
  {

    try
    {
      // Connect continues into the listing code with the start directory as target, list goes
      // straight to it, and disconnect returns early; the finally block still runs.
      switch( action )
      {
        case connectAction:
        {
        	super.setStatus( "Connecting.." );
        	currentDir = connection.connect( this );

          target = currentDir;
          break;
        }
        case disconnectAction:
        {
          if( connection != null )
          {
          	super.setStatus( "Disconnecting.." );
            connection.disconnect();
          }
          return;
        }
        case listAction:
        {
          break;
        }
        default:
          return;
      }

      // String targets, such as ".." from the up button, are resolved relative to currentDir; a
      // FileNode is listed as it is.
      if( target instanceof String )
      {
        target = connection.resolve( currentDir, (String)target );
      }
      else if( target instanceof FileNode )
      {
      }
      else
      {
        throw new RuntimeException( "invalid next dir!!!" );
      }

      super.setStatus( "Listing " + target.toString() );
      FileNode[] dir = connection.list( (FileNode)target, true, this );
      // currentDir changes only after list succeeds, so a failed listing keeps the previous
      // directory.
      currentDir = (FileNode)target;

      view.setLocationText( currentDir.getEntryName() + "" );
      view.clearEntries();

      for( int i = 0; i < dir.length; i++ )
      {
        // Each entry gets the folder or file image, including entries that shouldList leaves out
        // of the view.
        dir[i].setData( dir[i].isDirectoryLike() ? getApplication().getFolderImage() :
                       getApplication().getFileImage()
                       );

        if( shouldList( dir[i] ) )
        {
          view.getEntryList().addEntry( dir[i] );
        }

      }

      BrowseView.refresh( view );

      getApplication().deactivate();
    }
    catch( Exception e )
    {
      // Any other exception is wrapped with code 76 and its own text.
      CodedException2 i = e instanceof CodedException2 ? (CodedException2)e : new CodedException2( 76, e.toString() );
      if( log.isWarnEnabled() )
      {
        log.warn( "browsing failed. ", i );
      }
      error = i;
      if( connection != null )
      {
        connection.reconnect();
      }
      // Wakes connectAndWait, which then throws the stored error.
      synchronized( lock )
      {
        lock.notify();
      }
    }
    finally
    {
      // Runs even after the early return in the disconnect case, so the waiter is woken after
      // disconnecting.
      if( action == disconnectAction )
      {
        currentDir = null;
        synchronized( lock )
        {
          lock.notify();
        }
      }
    }

  }

  private boolean shouldList( FileNode fe )
  {
    // An entry is rejected here only when dirsOnly is set and the entry is not directory-like.
    if( dirsOnly && !fe.isDirectoryLike() )
    {
      return false;
    }
    if( extensionFilter.length() > 0 && fe.getEntryName().toLowerCase().
       endsWith( extensionFilter ) )
    {
      return true;
    }
    return true;
  }

  /**
   * called with the directory the user selected
   */
  public abstract void onBrowse( FileNode fe ) throws CodedException2;

  /**
   * Buttons are matched by identity against those registered through the static setters; an event
   * with a null component is ignored.
   */
  public void handle( UiEvent ev )
  {
    try
    {
      Object tr = ev.getComponent();

      if( tr == null )
      {
        return;
      }

      if( tr == upEvent )
      {
        this.action = listAction;
        this.target = "..";
        startThread();
      }
      else if( tr == openEvent )
      {
        Object o = view.getEntryList().getSelectedEntry();
        // Open accepts a selection that is not a FileNode, or one that is directory-like; plain
        // files are ignored.
        if( o != null && ( !(o instanceof FileNode) || ( (FileNode) o).
                          isDirectoryLike()))
        {
          this.action = listAction;
          this.target = o;
          startThread();
        }
      }
      else if( tr == selectEvent )
      {
        if( view.getEntryList().getSelectedEntry() != null )
        {
          // The selected entry replaces currentDir as the result that connectAndWait hands to
          // onBrowse.
          this.currentDir = (FileNode)view.getEntryList().getSelectedEntry();

          pendingBrowse = true;
          synchronized( lock )
          {
            lock.notify();
          }
        }
      }
      else if( tr == disconnectEvent )
      {
        this.action = disconnectAction;
        startThread();
      }
    }
    catch( Exception e )
    {
      // errors while handling an event are ignored
    }

  }

  /**
   * Static accessors let view code register the buttons; each setter returns the button it was
   * given.
   */
  static Button setUpEvent( BrowseThread thread, Button upEvent )
  {
    thread.upEvent = upEvent;
    return upEvent;
  }

  static Button getUpEvent( BrowseThread thread )
  {
    return thread.upEvent;
  }

  static Button setDisconnectEvent( BrowseThread thread, Button disconnectEvent )
  {
    thread.disconnectEvent = disconnectEvent;
    return disconnectEvent;
  }

  static Button setSelectEvent( BrowseThread thread, Button selectEvent )
  {
    thread.selectEvent = selectEvent;
    return selectEvent;
  }

  static Button setOpenEvent( BrowseThread thread, Button openEvent )
  {
    thread.openEvent = openEvent;
    return openEvent;
  }

  static Button getOpenEvent( BrowseThread thread )
  {
    return thread.openEvent;
  }

  static Button getSelectEvent( BrowseThread thread )
  {
    return thread.selectEvent;
  }

  static Button getDisconnectEvent( BrowseThread thread )
  {
    return thread.disconnectEvent;
  }

}
