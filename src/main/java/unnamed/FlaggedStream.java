package unnamed;

/**
 * A stream that takes a flag from the stream wrapping it.
 */
public interface FlaggedStream
{
	/**
	 * What the flag means is decided by each implementation.
	 */
	public void setFlag(boolean flag);
}
