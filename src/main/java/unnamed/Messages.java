/*
 * Loads an int-keyed message catalogue from a binary resource into a static array of {Integer
 * code, String text} pairs, and looks messages up by code. load must succeed before getMessage is
 * called. Entries are kept in file order, and the binary search works only if the file lists codes
 * in ascending order.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * simple int keyed message catalogue support.
 */
public class Messages
{
  private final static Logger log = Logger.getLogger( Messages.class );

  /**
   * Null until load succeeds; each load replaces the whole array.
   */
  private static Object[] messages = null;

  /**
   * @see #getMessage(int)
   */
  public static final void load( String fileName )
    throws IOException
  {
    if( log.isDebugEnabled() )
    {
      log.debug( "loading resources " + fileName );
    }

    try
    {
      messages = readMessages( fileName );
    }
    catch( Exception i )
    {
      // Any Exception or Error raised while reading is rethrown as an IOException carrying only
      // the cause's text.
      throw new IOException( "Failed to load resource files! " + i.toString() );
    }
    catch( Error i )
    {
      throw new IOException( "Failed to load resource files! " + i.toString() );
    }
  }

  public static final String getMessage( int code )
  {
    // binary search

    int l = 0;
    // For example, with codes 10, 20 and 30, looking up 30 gives m=1, where 20 is less than 30, so
    // l becomes 2; then m=2 matches.
    int h = messages.length - 1;
    int m = -1;

    while( l <= h )
    {
      m = (l + h) / 2;
      Object[] triple = (Object[])messages[m];

      int tmp = ( (Integer) triple[0]).intValue();

      if( tmp > code )
      {
        h = m - 1;
      }
      else if( tmp < code )
      {
        l = m + 1;
      }
      else
      {
        return (String) triple[1];
      }
    }

    // An unknown code throws rather than returning null.
    throw new RuntimeException( "no such string: " + code );
  }

  /**
   * @param name refers to the resource file to be loaded.
   */
  private static final Object[] readMessages( String name ) throws
    Exception
  {
    // binary encoded

    InputStream in = null;
    byte[] buf = new byte[256];

    try
    {
      in = AppContext.app.openResource( name );

      // count, [code, strlen, str]{count times}

      int count = readInt( in );

      if( log.isDebugEnabled() )
      {
        log.debug( "message count: " + count );
      }

      Object[] ret = new Object[count];

      int pos = 0, code;

      for( int i = 0; i < count; i++ )
      {
        code = readInt( in );

        int l = readInt( in );
        // The buffer grows to fit the longest string and is reused for later entries.
        if( buf.length < l )
        {
          buf = new byte[l];
        }
        int got = ByteCodec.readFully( in, buf, 0, l );
        // A short read means the resource ended mid-string, which is reported as an IOException.
        if( got != l )
        {
          throw new IOException( "EOF" );
        }
        ret[i] = new Object[]
          {
          new Integer( code), ByteCodec.decodeString( buf, 0, l)};
      }

      if( log.isDebugEnabled() )
      {
        log.debug( "loaded count: " + ret.length );
      }
      return ret;

    }
    catch( Exception i )
    {
      throw i;
    }
    finally
    {
      if( in != null )
      {
        in.close();
      }
    }
  }

  private static final int readInt( InputStream in ) throws Exception
  {
    // Four bytes are combined big-endian, high byte first.
    return ( (in.read() & 255) << 24) | ( (in.read() & 255) << 16) |
      ( (in.read() & 255) << 8) | ( (in.read() & 255) << 0);
  }

}
