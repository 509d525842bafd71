/*
 * Keeps a growable set of non-negative bit indices in 64-bit words, with index i stored in word
 * i>>6. set, clear and or grow the array when needed, while get treats missing words as zero.
 * equals and hashCode both ignore trailing zero words, so two sets with the same bits match even
 * if their capacities differ.
 */
package unnamed;

public class LongBitSet
{
	private long[] bits;


	public LongBitSet()
	{
		this( 64 );
	}


	public LongBitSet( int numBits )
	{
		if( numBits < 0 )
		{
			throw new NegativeArraySizeException();
		}

		// Rounds up to whole words: 64 bits give 1 word, 65 give 2, and 0 gives an empty array.
		int wordNum = numBits >>> 6;
		if( (numBits & 0x3F) != 0 )
		{
			wordNum++;
		}
		bits = new long[wordNum];
	}


	public void andNot( LongBitSet set )
	{
		// Only the words both arrays share are changed, since missing words in set hold no bits to
		// remove.
		int limit = Math.min( bits.length, set.bits.length );
		while( --limit >= 0 )
		{
			bits[limit] &= ~set.bits[limit];
		}
	}


	public void clear( int bitIndex )
	{
		int wordNum = bitIndex >> 6;
		ensureCapacity( wordNum );
		// Java shifts a long by only the low six bits of the index, so index 70 yields bit 6 of
		// word 1.
		long bitmask = 1L << bitIndex;
		bits[wordNum] &= ~bitmask;
	}


	public boolean equals( Object obj )
	{
		if( !(obj instanceof LongBitSet) )
		{
			return false;
		}

		LongBitSet s = (LongBitSet) obj;
		int limit = Math.min( bits.length, s.bits.length );
		int i;
		for( i = 0; i < limit; i++ )
		{
			if( bits[i] != s.bits[i] )
			{
				return false;
			}
		}

		for( int k1 = i; k1 < bits.length; k1++ )
		{
			if( bits[k1] != 0L )
			{
				return false;
			}
		}

		for( int k2 = i; k2 < s.bits.length; k2++ )
		{
			if( s.bits[k2] != 0L )
			{
				return false;
			}
		}

		return true;
	}


	public boolean get( int bitIndex )
	{
		int wordNum = bitIndex >> 6;
		if( wordNum >= bits.length )
		{
			return false;
		}
		long bitmask = 1L << bitIndex;
		return (bits[wordNum] & bitmask) != 0L;
	}


	public int hashCode()
	{
		long h = 1234L;
		int k = bits.length;
		while( k > 0 )
		{
			// The left k is read before --k, so word j is weighted by j+1, and zero words add
			// nothing.
			h ^= k * bits[--k];
		}

		return (int) (h >> 32 ^ h);
	}


	public void or( LongBitSet set )
	{
		ensureCapacity( set.bits.length - 1 );

		for( int i = set.bits.length - 1; i >= 0; i-- )
		{
			bits[i] |= set.bits[i];
		}
	}


	public void set( int bitIndex )
	{
		int wordNum = bitIndex >> 6;
		ensureCapacity( wordNum );
		long bitmask = 1L << bitIndex;
		bits[wordNum] |= bitmask;
	}


	public String toString()
	{
		StringBuffer b = new StringBuffer( "{" );
		boolean comma = true;
		for( int word = 0; word < bits.length; word++ )
		{
			long bitmask = 1L;
			long bitset = bits[word];
			if( bitset != 0L )
			{
				for( int bit = 0; bit < 64; bit++ )
				{
					if( (bitset & bitmask) != 0L )
					{
						if( !comma )
						{
							b.append( ", " );
						}
						// Prints indices in ascending order, for example {1, 64}.
						b.append( 64 * word + bit );
						comma = false;
					}
					bitmask <<= 1;
				}
			}
		}

		return b.append( "}" ).toString();
	}


	private void ensureCapacity( int wordNum )
	{
		if( wordNum >= bits.length )
		{
			long[] newBits = new long[wordNum + 1];
			System.arraycopy( bits, 0, newBits, 0, bits.length );
			bits = newBits;
		}
	}
}
