package unnamed;

/**
 * Anything that exposes a text label through getLabel.
 */
public abstract interface NamedValue
{
	public abstract String getLabel();
}
