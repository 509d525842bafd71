/*
 * Splits text into name/value entries at a caller-chosen separator, so a=1;b="x;y" with ';' gives
 * (a, 1) and (b, x;y). parse alternates readToken, which reads a name up to '=' or the separator,
 * with readQuotedToken, which reads a value in which a quoted separator does not end it. trimToken
 * then cuts whitespace, and for values one pair of enclosing quotes. Every step shares the cursor
 * fields buffer, pos, limit, start and end, so calls on one instance must not overlap.
 */
package unnamed;

public class NameValueParser
{
	private final ByteCodec codec = new ByteCodec();

	private char[] buffer = null;

	private int pos = 0;

	private int limit = 0;

	private int start = 0;

	private int end = 0;


	private boolean hasMore()
	{
		return pos < limit;
	}


	private String trimToken( boolean trim )
	{
		while( start < end && codec.isWhitespace( buffer[start] ) )
		{
			start++;
		}
		while( end > start && codec.isWhitespace( buffer[end - 1] ) )
		{
			end--;
		}

		// strip surrounding quotes
		if( trim && end - start >= 2 && buffer[start] == '"' && buffer[end - 1] == '"' )
		{
			start++;
			end--;
		}

		String value = null;
		if( end >= start )
		{
			value = new String( buffer, start, end - start );
		}
		return value;
	}


	private boolean containsChar( char value, char[] chars )
	{
		boolean contains = false;
		for( int i = 0; i < chars.length; i++ )
		{
			if( value == chars[i] )
			{
				contains = true;
				break;
			}
		}

		return contains;
	}


	private String readToken( char[] terminators )
	{
		start = pos;
		end = pos;

		while( hasMore() )
		{
			char current = buffer[pos];
			if( !containsChar( current, terminators ) )
			{
				end++;
				pos++;
			}
			else
			{
				break;
			}
		}

		return trimToken( false );
	}


	private String readQuotedToken( char[] terminators )
	{
		start = pos;
		end = pos;
		boolean inQuote = false;
		boolean skipped = false;

		while( hasMore() )
		{
			char current = buffer[pos];
			if( !inQuote && containsChar( current, terminators ) )
			{
				break;
			}
			if( !skipped && current == '"' )
			{
				inQuote = !inQuote;
			}

			// A backslash escapes the next character, so \" does not toggle quoting, and a doubled
			// backslash escapes only itself; the backslashes stay in the value.
			skipped = !skipped && current == '\\';
			end++;
			pos++;
		}

		return trimToken( true );
	}


	public ObjectList parse( String str, char separator )
	{
		if( str == null )
		{
			return new ObjectList();
		}

		return parse( str.toCharArray(), separator );
	}


	public ObjectList parse( char[] chars, char separator )
	{
		if( chars == null )
		{
			return new ObjectList();
		}

		return parse( chars, 0, chars.length, separator );
	}


	public ObjectList parse( char[] chars, int offset, int length, char separator )
	{
		if( chars == null )
		{
			return new ObjectList();
		}

		ObjectList elements = new ObjectList();

		buffer = chars;
		pos = offset;
		limit = offset + length;
		Object name = null;
		Object value = null;

		while( hasMore() )
		{
			String name_ = readToken( new char[]
			{ '=', separator } );
			String value_ = null;
			if( hasMore() && buffer[pos] == '=' )
			{
				pos++;
				value_ = readQuotedToken( new char[]
				{ separator } );
			}

			if( hasMore() && buffer[pos] == separator )
			{
				pos++;
			}

			// An empty name with no '=' is dropped, so ";;" yields nothing, while "=x" keeps an
			// empty name and "a" alone gets a null value.
			if( name_ != null && (!name_.equals( "" ) || value_ != null) )
			{
				elements.add( new BaseEntry( name_, value_ ) );
			}
		}
		return elements;
	}
}
