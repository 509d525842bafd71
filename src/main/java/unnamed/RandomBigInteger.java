/*
 * Draws random non-zero Blob values for a caller, either from a range bounded by limit minus two
 * or at a fixed bit length, and also wraps modPow.
 */
package unnamed;

class RandomBigInteger
{
	static final RandomBigInteger INSTANCE = new RandomBigInteger();

	private static final Blob ZERO = Blob.valueOf( 0L);

	private static final Blob TWO = Blob.valueOf( 2L);


	private RandomBigInteger()
	{
	}

	Blob generateCandidate( Blob limit, RandomSource rnd, int bitLength )
	{
		Blob calc = limit.subtract( TWO );
		Blob candidate;

		if( bitLength == 0 )
		{
			candidate = generateWithBitLength( calc, rnd );
		}
		else
		{
			do
			{
				candidate = new Blob( bitLength, 0, rnd );
			}
			while( candidate.equals( ZERO ) );
		}

		return candidate;
	}

	private Blob generateWithBitLength( Blob calc, RandomSource rnd )
	{
		int bitLength = calc.bitLength();
		int index = 0;

		Blob candidate;

		// pick a non-zero value not above calc, giving up after 1000 tries
		do
		{
			candidate = new Blob( bitLength, rnd );
			index++;

		}
		while( ( candidate.equals( ZERO ) || candidate.compareTo( calc ) > 0 ) && index != 1000 );

		if( index == 1000 )
		{
			// After 1000 misses it stops retrying and returns a value one bit shorter than calc,
			// with bit 0 set so it is not zero.
			return new Blob( bitLength - 1, rnd ).setBit( 0 );
		}

		return candidate;
	}


	/**
	 * The modulus comes first here, unlike the order Blob.modPow takes.
	 */
	Blob modPow( Blob m, Blob b, Blob e )
	{
		return b.modPow( e, m );
	}
}
