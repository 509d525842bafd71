package unnamed;

/**
 * Pseudo-random generator over SHA-1: seed material written to it is hashed into the state; read
 * fills arrays with hashes of the state and a counter.
 */
public class DigestRandom
	implements RandomSource
{
	private final Md5Sha1Digest digest = new Md5Sha1Digest(1);
	/**
	 * 20 bytes, the SHA-1 hash length, for the state and each output block.
	 */
	private final byte[] state = new byte[20];
	private final byte[] output = new byte[20];
	private long seedCounter = 1;
	private long stateCounter = 1;

	public DigestRandom()
	{
		// Mixes in the clock, this object's identity hash and free memory before any read.
		writeLong(System.currentTimeMillis());
		writeLong(System.identityHashCode(this));
		writeLong(Runtime.getRuntime().freeMemory());
	}

	/**
	 * Adds seed material.
	 */
	public synchronized void write(byte[] data)
	{
		writeRange(data, 0, data.length);
	}

	public synchronized void writeRange(byte[] b, int off, int len)
	{
		digest.writeBytes(b, off, len);
		// The new state is the hash of the data, the old state and a counter, so earlier seed
		// material still counts.
		digest.writeBytes(state, 0, state.length);
		addCounter(seedCounter++);
		digest.readBytes(state, 0);
	}

	public synchronized void writeLong(long seed)
	{
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++)
		{
			// Big-endian: 0x0102 gives six zero bytes, then 01 and 02. addCounter writes its
			// counter low byte first.
			b[i] = (byte) (seed >>> (56 - 8 * i));
		}
		writeRange(b, 0, 8);
	}

	/**
	 * Mixes the clock into the state; earlier seed material is kept.
	 */
	public void clear()
	{
		writeLong(System.currentTimeMillis());
	}

	public synchronized void read(byte[] into)
	{
		int pos = 0;
		while (pos < into.length)
		{
			digest.writeBytes(state, 0, state.length);
			addCounter(stateCounter++);
			digest.readBytes(output, 0);
			// The last block may be partial: 45 bytes come as 20, 20 and 5. An empty array leaves
			// the state unchanged.
			int n = Math.min(output.length, into.length - pos);
			System.arraycopy(output, 0, into, pos, n);
			pos += n;
			// the state moves on after every block, so an output does not reveal the next one
			digest.writeBytes(output, 0, output.length);
			digest.writeBytes(state, 0, state.length);
			digest.readBytes(state, 0);
		}
	}

	public int available()
	{
		return Integer.MAX_VALUE;
	}

	private void addCounter(long c)
	{
		for (int i = 0; i < 8; i++)
		{
			digest.writeByte((byte) (c >>> (8 * i)));
		}
	}
}
