package unnamed;

/**
 * A file system whose listing can be switched off (a terminal connection needs no file list).
 */
public interface ListControl
{
	/**
	 * false switches the listing off, true back on.
	 */
	public void setListEnabled(boolean flag);
}
