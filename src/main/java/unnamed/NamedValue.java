package unnamed;

/**
 * Anything that exposes a text value through getValue.
 */
public abstract interface NamedValue
{
	public abstract String getValue();
}
