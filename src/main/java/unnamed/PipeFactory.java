package unnamed;

/**
 * Generator of a key pair: set the context, then createPipes returns the pair (public, private).
 */
public interface PipeFactory
{
	void setContext(NodeBinding context);

	Pair createPipes();
}
