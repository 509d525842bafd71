package unnamed;

/**
 * Password-based key derivation, PBKDF2 (PKCS #5 v2) with HMAC-SHA1.
 */
public class HashEngine
{
	private byte[] password;
	private byte[] salt;
	private int iterations;

	public void init(byte[] password, byte[] salt, int iterations)
	{
		this.password = password;
		this.salt = salt;
		this.iterations = iterations;
	}

	/**
	 * Derives length bytes and returns them as a ByteArrayHolder.
	 */
	public Params generate(int length)
	{
		Hmac mac = new Hmac(new Md5Sha1Digest(1));
		mac.init(new ByteArrayHolder(password));
		int hLen = mac.getMacSize();
		byte[] key = new byte[length];
		byte[] u = new byte[hLen];
		byte[] t = new byte[hLen];
		byte[] index = new byte[4];
		// Each block of hLen bytes uses a 1-based big-endian counter. For example, length 32 with
		// SHA-1's 20 bytes needs blocks 1 and 2, and the second is cut to 12 bytes.
		for (int block = 1, pos = 0; pos < length; block++, pos += hLen)
		{
			index[0] = (byte) (block >>> 24);
			index[1] = (byte) (block >>> 16);
			index[2] = (byte) (block >>> 8);
			index[3] = (byte) block;
			mac.update(salt, 0, salt.length);
			mac.update(index, 0, 4);
			mac.doFinal(u, 0);
			System.arraycopy(u, 0, t, 0, hLen);
			// An iterations value below 1 still gives one HMAC round per block.
			for (int i = 1; i < iterations; i++)
			{
				mac.update(u, 0, hLen);
				mac.doFinal(u, 0);
				for (int j = 0; j < hLen; j++)
				{
					t[j] ^= u[j];
				}
			}
			System.arraycopy(t, 0, key, pos, Math.min(hLen, length - pos));
		}
		return new ByteArrayHolder(key);
	}
}
