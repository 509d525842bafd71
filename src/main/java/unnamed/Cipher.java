package unnamed;

/**
 * Cipher of the encrypted record stores. Each value is encrypted on its own; finish seals a block
 * with a check value that verify tests after decryption.
 */
public interface Cipher
{
	byte[] encrypt(byte[] data, int offset, int length);

	byte[] decrypt(byte[] data, int offset, int length) throws FormatException;

	/**
	 * Encrypts the range together with its check value.
	 */
	byte[] finish(byte[] data, int offset, int length) throws FormatException;

	/**
	 * Tests the check value of a decrypted finished block; throws when it does not match.
	 */
	void verify(byte[] data) throws CodedException2;
}
