/*
 * Holds the raw content bytes of an ASN.1 ENUMERATED value, writes them under tag 10 (the
 * ENUMERATED tag), and compares and hashes them by content.
 */
package unnamed;

import java.io.IOException;

public class DerEnumerated extends AbstractNode
{
	byte[] data;


	public DerEnumerated( byte[] bytes )
	{
		data = bytes;
	}


	public Blob getValue()
	{
		return new Blob( data );
	}


	void encode( Asn1OutputStream aos )
			throws IOException
	{
		aos.writeEncoded( 10, data );
	}


	/**
	 * Equal only to another DerEnumerated of the same length whose bytes match in order.
	 */
	boolean asn1Equals( Asn1Primitive o )
	{
		if( !(o instanceof DerEnumerated) )
		{
			return false;
		}

		DerEnumerated other = (DerEnumerated) o;

		if( data.length != other.data.length )
		{
			return false;
		}

		for( int i = 0; i != data.length; i++ )
		{
			if( data[i] != other.data[i] )
			{
				return false;
			}
		}

		return true;
	}


	public int hashCode()
	{
		return getValue().hashCode();
	}
}
