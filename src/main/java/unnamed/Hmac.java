package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.InvalidKeyException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC (RFC 2104) over the hash the given digest names (MD5 or SHA-1), computed by javax.crypto.
 * The -96 forms take the first 12 bytes of doFinal's output.
 */
public class Hmac
{
	private final Digest digest;
	private final Mac mac;

	public Hmac(Digest digest)
	{
		this.digest = digest;
		String name = digest.getName();
		StringBuffer alg = new StringBuffer("Hmac");
		// The digest name is appended to "Hmac" with '-' removed; "SHA-1" gives "HmacSHA1".
		for (int i = 0; i < name.length(); i++)
		{
			if (name.charAt(i) != '-')
			{
				alg.append(name.charAt(i));
			}
		}
		try
		{
			this.mac = Mac.getInstance(alg.toString());
		}
		catch (NoSuchAlgorithmException e)
		{
			// An unknown algorithm fails when the object is constructed, not at init.
			throw new IllegalArgumentException(alg.toString());
		}
	}

	public void init(ByteArrayHolder key)
	{
		byte[] k = key.getData();
		try
		{
			// an empty key is legal for HMAC but not for SecretKeySpec; one zero byte is the same key
			mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, mac.getAlgorithm()));
		}
		catch (InvalidKeyException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public int getMacSize()
	{
		return mac.getMacLength();
	}

	public void update(byte[] in, int inOff, int len)
	{
		mac.update(in, inOff, len);
	}

	/**
	 * Writes the MAC to out at outOff, resets for the next message with the same key and returns
	 * the MAC size.
	 */
	public int doFinal(byte[] out, int outOff)
	{
		byte[] m = mac.doFinal();
		// out needs room for getMacSize bytes from outOff onward.
		System.arraycopy(m, 0, out, outOff, m.length);
		return m.length;
	}

	public void reset()
	{
		mac.reset();
	}
}
