package unnamed;

/**
 * Cipher block chaining (CBC) over a block engine. The IV comes from CipherIvParams; a bare key
 * keeps the previous IV (zeros at first).
 */
public class CipherAdapter
	implements BlockCipherEngine
{
	private final BlockCipherEngine cipher;
	private final int blockSize;
	private byte[] iv;
	private byte[] cbcV;
	private byte[] cbcNextV;
	private boolean encrypting;

	public CipherAdapter(BlockCipherEngine cipher)
	{
		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();
		this.iv = new byte[blockSize];
		this.cbcV = new byte[blockSize];
		this.cbcNextV = new byte[blockSize];
	}

	public void init(boolean forEncryption, Params params) throws IllegalArgumentException
	{
		this.encrypting = forEncryption;
		if (params instanceof CipherIvParams)
		{
			CipherIvParams ivParam = (CipherIvParams) params;
			byte[] b = ivParam.getBytes();
			if (b.length != blockSize)
			{
				throw new IllegalArgumentException("initialisation vector must be the same length as block size");
			}
			// The IV is copied in before reset, so the chain restarts from the new IV.
			System.arraycopy(b, 0, iv, 0, b.length);
			reset();
			cipher.init(forEncryption, ivParam.getParameters());
		}
		else
		{
			// A bare key leaves iv unchanged, so reset restarts the chain from the previous IV.
			reset();
			cipher.init(forEncryption, params);
		}
	}

	public int getBlockSize()
	{
		return blockSize;
	}

	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws ChannelException, IllegalStateException
	{
		if (inOff + blockSize > in.length)
		{
			throw new ChannelException("input buffer too short");
		}
		if (encrypting)
		{
			for (int i = 0; i < blockSize; i++)
			{
				// Encryption XORs the plaintext into the chain value and encrypts that. The
				// ciphertext then becomes the next chain value.
				cbcV[i] ^= in[inOff + i];
			}
			int length = cipher.processBlock(cbcV, 0, out, outOff);
			System.arraycopy(out, outOff, cbcV, 0, blockSize);
			return length;
		}
		// The ciphertext is saved before decryption, since out may be the same array as in.
		System.arraycopy(in, inOff, cbcNextV, 0, blockSize);
		int length = cipher.processBlock(in, inOff, out, outOff);
		for (int i = 0; i < blockSize; i++)
		{
			out[outOff + i] ^= cbcV[i];
		}
		// Swapping the arrays makes the saved ciphertext the next chain value without allocating.
		byte[] tmp = cbcV;
		cbcV = cbcNextV;
		cbcNextV = tmp;
		return length;
	}

	public void reset()
	{
		System.arraycopy(iv, 0, cbcV, 0, iv.length);
		for (int i = 0; i < cbcNextV.length; i++)
		{
			cbcNextV[i] = 0;
		}
		cipher.reset();
	}
}
