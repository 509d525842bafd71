package unnamed;

import java.math.BigInteger;
import java.util.Random;

/**
 * Arbitrary-precision signed integer, immutable: a thin wrapper over java.math.BigInteger. Random
 * values draw their bytes from a RandomSource.
 */
public final class Blob
{
	public static final Blob ZERO = new Blob(BigInteger.ZERO);
	public static final Blob ONE = new Blob(BigInteger.ONE);

	private final BigInteger value;

	private Blob(BigInteger value)
	{
		this.value = value;
	}

	/**
	 * Two's-complement big-endian bytes, as toByteArray gives them.
	 */
	public Blob(byte[] bytes)
	{
		// Two's complement, so {0xFF} is -1. BigInteger rejects an empty array.
		this(new BigInteger(bytes));
	}

	/**
	 * Sign (-1, 0, 1) and unsigned big-endian magnitude.
	 */
	public Blob(int sign, byte[] magnitude)
	{
		this(new BigInteger(sign, magnitude));
	}

	/**
	 * Uniformly random value in [0, 2^bits - 1].
	 */
	public Blob(int bits, RandomSource rnd)
	{
		// SinkRandom lets BigInteger draw its random bits from the RandomSource.
		this(new BigInteger(bits, new SinkRandom(rnd)));
	}

	/**
	 * Random probable prime of the given bit length.
	 */
	public Blob(int bits, int certainty, RandomSource rnd)
	{
		// BigInteger keeps the chance of a composite result at most 2^-certainty.
		this(new BigInteger(bits, certainty, new SinkRandom(rnd)));
	}

	public static Blob valueOf(long v)
	{
		return new Blob(BigInteger.valueOf(v));
	}

	public int compareTo(Blob o)
	{
		return value.compareTo(o.value);
	}

	public boolean equals(Object o)
	{
		return (o instanceof Blob) && value.equals(((Blob) o).value);
	}

	public int hashCode()
	{
		return value.hashCode();
	}

	public Blob modPow(Blob e, Blob m)
	{
		return new Blob(value.modPow(e.value, m.value));
	}

	public Blob mod(Blob m)
	{
		// The result is never negative, unlike a plain remainder.
		return new Blob(value.mod(m.value));
	}

	public Blob modInverse(Blob m)
	{
		// BigInteger throws ArithmeticException when no inverse exists.
		return new Blob(value.modInverse(m.value));
	}

	public Blob multiply(Blob o)
	{
		return new Blob(value.multiply(o.value));
	}

	public Blob add(Blob o)
	{
		return new Blob(value.add(o.value));
	}

	public Blob subtract(Blob o)
	{
		return new Blob(value.subtract(o.value));
	}

	public int bitLength()
	{
		return value.bitLength();
	}

	public Blob setBit(int n)
	{
		return new Blob(value.setBit(n));
	}

	public int intValue()
	{
		return value.intValue();
	}

	public byte[] toByteArray()
	{
		return value.toByteArray();
	}

	public String toString()
	{
		return value.toString();
	}

	/**
	 * java.util.Random whose bits come from a RandomSource's read.
	 */
	private static final class SinkRandom extends Random
	{
		private final RandomSource sink;

		SinkRandom(RandomSource sink)
		{
			this.sink = sink;
		}

		protected int next(int bits)
		{
			byte[] b = new byte[4];
			// Four fresh bytes are read on every call, whatever bits asks for.
			sink.read(b);
			int v = (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
			// Keeps the top bits of the big-endian word. With bits = 8 and a first byte of 0xAB,
			// the result is 0xAB.
			return v >>> (32 - bits);
		}

		public void nextBytes(byte[] bytes)
		{
			// Fills the array straight from the source instead of going through next.
			sink.read(bytes);
		}
	}
}
