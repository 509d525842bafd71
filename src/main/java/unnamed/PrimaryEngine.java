package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede) block engine: 8-byte blocks, 24-byte key (a 16-byte key is taken as
 * K1 K2 K1). The block transform is done by javax.crypto.
 */
public class PrimaryEngine
	implements BlockCipherEngine
{
	private javax.crypto.Cipher engine;

	public void init(boolean forEncryption, Params params) throws IllegalArgumentException
	{
		if (!(params instanceof ByteArrayHolder))
		{
			throw new IllegalArgumentException("invalid parameter passed to DESede init");
		}
		byte[] key = ((ByteArrayHolder) params).getData();
		// A 16-byte key becomes K1 K2 K1: bytes 0..15 are copied, then bytes 0..7 again into
		// positions 16..23.
		if (key.length == 16)
		{
			byte[] k = new byte[24];
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
			key = k;
		}
		// After that expansion, any length other than 24 is rejected before the library is asked
		// for an engine.
		if (key.length != 24)
		{
			throw new IllegalArgumentException("key size must be 16 or 24 bytes.");
		}
		try
		{
			// ECB with no padding: each call transforms exactly one 8-byte block on its own, with
			// nothing chained between blocks.
			engine = javax.crypto.Cipher.getInstance("DESede/ECB/NoPadding");
			engine.init(forEncryption ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
				new SecretKeySpec(key, "DESede"));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public int getBlockSize()
	{
		return 8;
	}

	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws ChannelException, IllegalStateException
	{
		if (engine == null)
		{
			throw new IllegalStateException("DESede engine not initialised");
		}
		// Both buffers are checked before the engine runs, so a short buffer fails with
		// ChannelException and not a library exception.
		if (inOff + 8 > in.length)
		{
			throw new ChannelException("input buffer too short");
		}
		if (outOff + 8 > out.length)
		{
			throw new ChannelException("output buffer too short");
		}
		try
		{
			return engine.update(in, inOff, 8, out, outOff);
		}
		catch (GeneralSecurityException e)
		{
			throw new ChannelException(e.toString());
		}
	}

	/**
	 * Nothing to reset: an unpadded ECB transform keeps no state between whole blocks.
	 */
	public void reset()
	{
	}
}
