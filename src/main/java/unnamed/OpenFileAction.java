/*
 * Opens a file that is not a directory by handing it, with this task, to the application's session
 * callback, and reports the progress as status.
 */
package unnamed;

public class OpenFileAction extends AbstractTask
{
	private FileNode file;
	private SessionCallback handler;


	public OpenFileAction( SyncApplication listener, FileNode file )
	{
		super( listener );
		this.file = file;
	}

	public void execute()
			throws CodedException2
	{
		if( file.isDirectory() )
		{
			throw new CodedException2( 76, "Cannot open directory type." );
		}

		// Kept in a field so release can call finish on it; if execute failed before this point,
		// release has nothing to finish.
		handler = getApplication().getSessionCallback();

		if( handler == null )
		{
			throw new CodedException2( 76, "Content handler not supported." );
		}

		setStatus( "Opening file: " + file.toString() );

		handler.dispatch( file, this );
	}


	public void release()
	{
		if( handler != null )
		{
			handler.finish();
		}
		super.release();
	}

	public void onPause()
	{
	}

	public AbstractFileSystem[] getFileSystems()
	{
		return null;
	}
}
