package unnamed;

/**
 * A FormatException for cipher text; both constructors pass through to it.
 */
public class InvalidCipherTextException extends FormatException{

	public InvalidCipherTextException() {}
	/**
	 * @param message the detail message
	 */
	public InvalidCipherTextException(final String message) {
		super(message);
	}
}
