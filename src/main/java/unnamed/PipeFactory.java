package unnamed;

/**
 * Generator of a key pair: set the context, then createPipes returns the pair (public, private).
 */
public interface PipeFactory
{
	void setContext(KeyGenerationParams context);

	Pair createPipes();
}
