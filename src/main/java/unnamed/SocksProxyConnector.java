/*
 * Connects to a remote host through a SOCKS4/4a or SOCKS5 proxy. The constructor reads the proxy
 * host, port and credentials from the adapter's target and the remote host and port from config.
 * connect opens the channel through the adapter and runs the handshake that proxyType selects (0
 * for SOCKS4, 1 for SOCKS5) on its streams. It then returns the channel ready to carry relayed
 * data. The shared buffer builds each outgoing message before it is written.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SocksProxyConnector
{
	private static Logger logger = Logger.getLogger( SocksProxyConnector.class );
	private InputStream input;
	private OutputStream output;
	private BaseChannel socket;
	private int proxyType;
	private String proxyHost;
	private String remoteHost;
	private String user;
	private String password;
	private int proxyPort;
	private int remotePort;
	private ByteBuffer buffer = new ByteBuffer( 56, 56 );
	private Adapter proxySettings;


	public SocksProxyConnector( int type, ConfigNode config, Adapter proxy, int port )
	{
		proxyType = -1;
		proxySettings = null;
		proxyType = type;
		proxySettings = proxy;
		proxyHost = proxy.getTarget().get( ConfigNode.HOST_KEY );
		proxyPort = Integer.parseInt( proxy.getTarget().get( ConfigNode.PORT_KEY ) );
		user = proxy.getTarget().get( ConfigNode.USER_KEY );
		password = proxy.getTarget().get( ConfigNode.PASSWORD_KEY );
		remoteHost = config.get( ConfigNode.HOST_KEY );
		remotePort = Integer.parseInt( config.get( ConfigNode.PORT_KEY ) );

		// A non-negative port overrides the one from config; a negative value keeps it.
		if( port >= 0 )
		{
			remotePort = port;
		}

		// Null credentials become empty strings; with an empty user, SOCKS5 offers only the
		// no-authentication method.
		if( user == null )
		{
			user = "";
		}

		if( password == null )
		{
			password = "";
		}
	}

	private final void connectSocks4( LoginInfo info )
			throws CodedException2, IOException
	{
		input = socket.getInputStream();
		output = socket.getOutputStream();


		// Request header: version 4, command 1 (CONNECT), then the port high byte first, so port
		// 8080 gives bytes 31 and 144.
		buffer.write( 4 );

		buffer.write( 1 );

		buffer.write( remotePort >> 8 & 0xFF );
		buffer.write( remotePort & 0xFF );


		boolean isIpAddr = isIpv4Address( remoteHost );

		if( isIpAddr )
		{
			if( !ByteCodec.isValidIpAddress( remoteHost ) )
			{
				logger.error( "Invalid host: " + remoteHost );
				throw new CodedException2( 84, true );
			}

			String[] ipParts = ByteCodec.split( remoteHost, '.' );

			for( int i = 0; i < ipParts.length; i++ )
			{
				int ip = Integer.parseInt( ipParts[i] );

				buffer.write( ip );
			}
		}
		else
		{
			// address 0.0.0.1: the host name follows the user id (SOCKS4a)
			buffer.write( 0 );
			buffer.write( 0 );
			buffer.write( 0 );

			buffer.write( 1 );
		}

		byte[] userBytes = ByteCodec.encode( user );
		buffer.write( userBytes );

		buffer.write( 0 );

		if( !isIpAddr )
		{
			byte[] hostBytes = ByteCodec.encode( remoteHost );
			buffer.write( hostBytes );

			buffer.write( 0 );
		}

		output.write( buffer.getBytes(), 0, buffer.size() );
		output.flush();
		buffer.reset();


		// The first reply byte is the reply version; it is checked only for end of stream.
		if( input.read() == -1 )
		{
			logger.error( "socks connection closed" );
			throw new CodedException2( 82, proxyHost );
		}

		int reply = input.read();

		if( reply == -1 )
		{
			logger.error( "socks connection closed" );
			throw new CodedException2( 82, proxyHost );
		}

		// 90 grants the request and the others reject it; all four reply codes are defined by
		// SOCKS4.
		switch( reply )
		{
		case 90:
			// skip the bound port and address
			input.read();
			input.read();

			input.read();
			input.read();
			input.read();
			input.read();
			break;
		case 91:
			throw new IOException( "request rejected or failed" );
		case 92:
			throw new IOException( "request rejected becasue SOCKS server cannot connect to identd on the client" );
		case 93:
			throw new IOException( "request rejected because the client program and identd report different user-ids" );
		default:
			throw new IOException( "unexpected reply: " + reply );
		}
	}

	private final void connectSocks5( LoginInfo info )
			throws CodedException2, IOException
	{
		input = socket.getInputStream();
		output = socket.getOutputStream();

		int status;

		// Greeting: version 5, then the number of methods offered and the methods themselves, 0
		// (none) plus 2 (user/password) when a user is set.
		buffer.write( 5 );
		if( user.length() > 0 )
		{
			buffer.write( 2 );
			buffer.write( 0 );
			buffer.write( 2 );
		}
		else
		{
			buffer.write( 1 );
			buffer.write( 0 );
		}
		output.write( buffer.getBytes(), 0, buffer.size() );

		output.flush();
		buffer.reset();


		int version = input.read();
		if( version == -1 )
		{
			logger.error( "socks connection closed" );
			throw new CodedException2( 82, proxyHost );
		}
		if( version != 5 )
		{
			throw new CodedException2( 76, "Invalid SOCKS version: " + version );
		}


		int auth = input.read();
		if( auth == -1 )
		{
			logger.error( "socks connection closed" );
			throw new CodedException2( 82, proxyHost );
		}


		if( logger.isDebugEnabled() )
		{
			logger.debug( "auth: " + auth );
		}


		buffer.reset();

		// 255 means the proxy accepted none of the offered methods, and 2 needs the user/password
		// exchange below; any other value goes straight to the request.
		if( auth == 255 )
		{
			logger.error( "All auth methods refused by proxy!" );
			throw new CodedException2( 78, proxyHost, true );
		}

		if( auth == 2 )
		{
			// Sub-negotiation version 1, then the user and the password, each preceded by its
			// encoded length in one byte.
			buffer.write( 1 );
			byte[] userBytes = ByteCodec.encode( user );
			buffer.write( userBytes.length );
			buffer.write( userBytes );
			byte[] passBytes = ByteCodec.encode( password );
			buffer.write( passBytes.length );
			buffer.write( passBytes );


			output.write( buffer.getBytes(), 0, buffer.size() );
			output.flush();
			buffer.reset();


			// The first response byte is the sub-negotiation version, checked only for end of
			// stream; a status of 0 means the credentials were accepted.
			if( input.read() == -1 )
			{
				logger.error( "socks connection closed" );
				throw new CodedException2( 82, proxyHost );
			}
			status = input.read();
			if( status == -1 )
			{
				logger.error( "socks connection closed" );
				throw new CodedException2( 82, proxyHost );
			}

			if( logger.isDebugEnabled() )
			{
				logger.debug( "status: " + status );
			}

			if( status != 0 )
			{
				logger.error( "Access denied on Socks5 server for: " + user );
				throw new CodedException2( 83, user + " on " + proxyHost, true );
			}

		}

		buffer.reset();
		// CONNECT request: version 5, command 1, reserved 0, then address type 1 for IPv4 or 3 for
		// a host name.
		buffer.write( 5 );

		buffer.write( 1 );

		buffer.write( 0 );


		boolean isIpAddr = isIpv4Address( remoteHost );

		buffer.write( isIpAddr ? 1 : 3 );

		if( isIpAddr )
		{
			if( !ByteCodec.isValidIpAddress( remoteHost ) )
			{
				logger.error( "Invalid host: " + remoteHost );
				throw new CodedException2( 84, true );
			}

			String[] parts = ByteCodec.split( remoteHost, '.' );

			for( int i = 0; i < parts.length; i++ )
			{
				int ip = Integer.parseInt( parts[i] );
				buffer.write( ip );
			}
		}
		else
		{
			// A host name goes out with a one-byte length prefix, so a 7-byte name is sent as 7
			// followed by those bytes.
			byte[] hostBytes = ByteCodec.encode( remoteHost );

			buffer.write( hostBytes.length );
			buffer.write( hostBytes );
		}

		buffer.write( remotePort >> 8 & 0xFF );
		buffer.write( remotePort & 0xFF );
		output.write( buffer.getBytes(), 0, buffer.size() );
		output.flush();


		status = input.read(); // read the version..
		if( status == -1 )
		{
			logger.error( "socks connection closed" );
			throw new CodedException2( 82, proxyHost );
		}
		status = input.read();
		if( status == -1 )
		{
			logger.error( "socks connection closed" );
			throw new CodedException2( 82, proxyHost );
		}

		// Reply codes 1 to 8 each map to their own message; only 0 lets the handshake go on.
		switch( status )
		{
		case 1:
			throw new CodedException2( 76, "General socks failure" );
		case 2:
			throw new CodedException2( 76, "Connection not allowed by ruleset" );
		case 3:
			throw new CodedException2( 76, "Network unreachable" );
		case 4:
			throw new CodedException2( 76, "Host unreachable" );
		case 5:
			throw new CodedException2( 76, "Connection refused" );
		case 6:
			throw new CodedException2( 76, "TTL expired" );
		case 7:
			throw new CodedException2( 76, "Command not supported" );
		case 8:
			throw new CodedException2( 76, "Address type not supported" );
		case 0:
			break;
		default:
			throw new CodedException2( 76, "Unknown exception: " + status );
		}

		if( logger.isDebugEnabled() )
		{
			logger.debug( "reply: " + status );
		}

		// reserved byte
		if( input.read() == -1 )
		{
			logger.error( "socks connection closed" );
			throw new CodedException2( 82, proxyHost );
		}

		int addresstype = input.read();
		if( addresstype == -1 )
		{
			logger.error( "socks connection closed" );
			throw new CodedException2( 82, proxyHost );
		}

		if( logger.isDebugEnabled() )
		{
			logger.debug( "addresstype: " + addresstype );
		}

		// skip the bound address (IPv4 or IPv6) and port
		if( addresstype == 1 || addresstype == 4 )
		{
			input.read();
			input.read();
			input.read();
			input.read();

			// IPv6 needs 12 more bytes after the 4 already read, 16 in all.
			if( addresstype == 4 )
			{
				input.read();
				input.read();
				input.read();
				input.read();
				input.read();
				input.read();
				input.read();
				input.read();
				input.read();
				input.read();
				input.read();
				input.read();
			}
		}
		else if( addresstype == 3 )
		{
			// a bound host name: its length byte, then the name
			for( int n = input.read(); n > 0; n-- )
			{
				input.read();
			}
		}
		// Discards the two bound-port bytes; after them the stream carries only relayed data.
		input.read();
		input.read();
	}


	public BaseChannel connect( LoginInfo info )
			throws CodedException2
	{
		// The channel is opened before the try so that every catch block can close it.
		socket = proxySettings.openDefault( info );
		try
		{
			if( proxyType == 0 )
			{
				connectSocks4( info );
			}
			else if( proxyType == 1 )
			{
				connectSocks5( info );
			}
			else
			{
				logger.error( "invalid proxy type" );
				throw new CodedException2( 78, proxyHost );
			}

		}
		catch( CodedException2 exc )
		{
			// All three catch blocks log the failure, close the channel and rethrow as code 61
			// with the cause attached.
			logger.warn( "Connecting to proxy failed: " + proxyHost + ":" + proxyPort, exc );
			socket.close();
			throw new CodedException2( 61, proxyHost, exc );
		}
		catch( Exception exc )
		{
			logger.warn( "Connecting to proxy failed: " + proxyHost + ":" + proxyPort, exc );
			socket.close();
			throw new CodedException2( 61, proxyHost, exc );
		}
		catch( Error exc )
		{
			logger.warn( "Connecting to proxy failed: " + proxyHost + ":" + proxyPort, exc );
			socket.close();
			throw new CodedException2( 61, proxyHost, exc );
		}

		return socket;
	}

	/**
	 * Counts any string made only of digits and dots as IPv4, the empty string included; callers
	 * then check it with ByteCodec.isValidIpAddress.
	 */
	private boolean isIpv4Address( String val )
	{
		for( int i = 0; i < val.length(); i++ )
		{
			char vi = val.charAt( i );
			switch( vi )
			{
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			case '.':
				break;
			default:
				return false;
			}
		}

		return true;
	}
}
