package unnamed;

public class NamedEntry extends FormatException{

	public NamedEntry() {}
	/**
	 * @param name Name of the Entry
	 */
	public NamedEntry(final String name) {
		super(name);
	}
}
