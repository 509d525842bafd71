package unnamed;

public class NamedEntry extends BaseEntry{

	public NamedEntry() {}
	/**
	 * @param name Name of the Entry
	 */
	public NamedEntry(final String name) {
		super(name);
	}
}
