package unnamed;

/**
 * Turns a password into the bytes the key derivation hashes: its UTF-8 form.
 */
public final class PasswordEncoder
{
	private PasswordEncoder()
	{
	}

	public static byte[] encode(char[] password)
	{
		try
		{
			return new String(password).getBytes("UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			// Java always supports UTF-8, so this platform-charset branch is not reached in
			// practice.
			return new String(password).getBytes();
		}
	}
}
