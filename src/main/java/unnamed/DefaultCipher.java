package unnamed;

/**
 * The store cipher: AES (KeyLoader's engine) in CBC mode with PKCS7 padding and a zero IV, keyed
 * with the 32 bytes derived from the password. The check value of finish is the SHA-1 of the
 * data, appended before encryption.
 */
public class DefaultCipher
	implements Cipher
{
	private static final int CHECK_SIZE = 20;

	private final byte[] key;

	public DefaultCipher(byte[] key)
	{
		this.key = key;
	}

	public byte[] encrypt(byte[] data, int offset, int length)
	{
		try
		{
			return run(true, data, offset, length);
		}
		catch (InvalidCipherTextException e)
		{
			// padding is only removed when decrypting
			throw new ChannelException(e.getMessage());
		}
	}

	public byte[] decrypt(byte[] data, int offset, int length) throws FormatException
	{
		try
		{
			return run(false, data, offset, length);
		}
		catch (InvalidCipherTextException e)
		{
			throw new FormatException(e.getMessage());
		}
		catch (ChannelException e)
		{
			// Callers of decrypt see only FormatException for both failures.
			throw new FormatException(e.getMessage());
		}
	}

	public byte[] finish(byte[] data, int offset, int length) throws FormatException
	{
		// The check value follows the data before encryption: 100 bytes become 120, and with PKCS7
		// on 16-byte blocks they become 128 bytes of ciphertext.
		byte[] sealed = new byte[length + CHECK_SIZE];
		System.arraycopy(data, offset, sealed, 0, length);
		checkValue(sealed, length, sealed, length);
		return encrypt(sealed, 0, sealed.length);
	}

	/**
	 * Takes already decrypted data whose last 20 bytes are the check value; anything shorter than
	 * 20 bytes fails with code 76.
	 */
	public void verify(byte[] data) throws CodedException2
	{
		int length = data.length - CHECK_SIZE;
		if (length < 0)
		{
			throw new CodedException2(76, "check value missing");
		}
		byte[] check = new byte[CHECK_SIZE];
		checkValue(data, length, check, 0);
		for (int i = 0; i < CHECK_SIZE; i++)
		{
			if (check[i] != data[length + i])
			{
				throw new CodedException2(76, "check value mismatch");
			}
		}
	}

	/**
	 * Writes the SHA-1 of data[0, length) to out at outOff.
	 */
	private static void checkValue(byte[] data, int length, byte[] out, int outOff)
	{
		Md5Sha1Digest digest = new Md5Sha1Digest(1);
		digest.writeBytes(data, 0, length);
		digest.readBytes(out, outOff);
	}

	private byte[] run(boolean encrypt, byte[] data, int offset, int length) throws InvalidCipherTextException
	{
		// A new cipher for each call, so no state carries over between calls.
		BufferedBlockCipher c = new BufferedBlockCipher(new CipherAdapter(new KeyLoader()), new Pkcs7Padding());
		c.init(encrypt, new CipherIvParams(new ByteArrayHolder(key), new byte[16]));
		// This size is an upper bound; decrypting removes the padding, so n can be smaller and the
		// result is cut to n bytes.
		byte[] out = new byte[c.getOutputSize(length)];
		int n = c.processBytes(data, offset, length, out, 0);
		n += c.doFinal(out, n);
		if (n == out.length)
		{
			return out;
		}
		byte[] result = new byte[n];
		System.arraycopy(out, 0, result, 0, n);
		return result;
	}
}
