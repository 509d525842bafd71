/*
 * Frames and unframes TLS records over a pair of streams. readRecord parses the five-byte header,
 * decrypts the body through readCipher into tempBuffer and hands the plaintext to the connection.
 * writeRecord encrypts through writeCipher into outBuffer and fills in the header afterwards. Both
 * ciphers start as one shared NullRecordCipher.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TlsRecordLayer
{
	private TlsConnection connection;
	private InputStream input;
	private OutputStream output;
	protected CombinedDigest handshakeHash;
	protected CombinedDigest handshakeHashCopy;
	protected RecordCipher readCipher = null;
	protected RecordCipher writeCipher = null;

	private ByteBuffer outBuffer = new ByteBuffer( 128 );

	private ByteBuffer inBuffer = new ByteBuffer( 128 );

	private ByteBuffer tempBuffer = new ByteBuffer( 128 );


	protected TlsRecordLayer( TlsConnection connection, InputStream input, OutputStream output )
	{
		this.connection = connection;
		this.input = input;
		this.output = output;
		this.handshakeHash = new CombinedDigest();
		this.handshakeHashCopy = new CombinedDigest();
		this.readCipher = new NullRecordCipher();
		this.writeCipher = this.readCipher;
	}

	public void readRecord()
			throws IOException
	{
		short type = ByteCodec.readUint8( input );
		PrfUtil.readVersion( input, connection );
		int size = ByteCodec.readUint16( input );

		readRecordData( type, input, size );

		// tempBuffer is reset by the next readRecord, so these bytes are only good until then.
		connection.handleRecord( type, tempBuffer.getBytes(), 0, tempBuffer.size() );
	}

	private void readRecordData( short type, InputStream ins, int size )
			throws IOException
	{
		inBuffer.reset();


		// Capacity is ensured first because readFully writes straight into the backing array;
		// setLength then records how much is valid.
		inBuffer.ensureCapacity( size );
		ByteCodec.readFully( inBuffer.getBytes(), size, ins );
		inBuffer.setLength( size );

		tempBuffer.reset();

		readCipher.decrypt( type, inBuffer.getBytes(), 0, inBuffer.size(), connection, tempBuffer );
	}


	protected void resetOutput()
	{
		outBuffer.reset();
	}

	protected void writeRecord( short contentType, byte[] data, int pos, int dataSize, boolean flush )
			throws IOException
	{
		// Handshake records (type 22) feed both digests with their plaintext before encryption.
		if( contentType == 22 )
		{
			handshakeHash.writeBytes( data, pos, dataSize );
			handshakeHashCopy.writeBytes( data, pos, dataSize );
		}

		// Records pile up in outBuffer until a write with flush set, so recordStart marks where
		// this one begins.
		int recordStart = outBuffer.size();
		int offset = recordStart;

		// leave room for the 5-byte record header
		outBuffer.setLength( offset + 5 );
		// The header is filled in after encryption because its length depends on the cipher
		// output: with recordStart 0 and 37 encrypted bytes, size becomes 42 and the length field
		// 37.
		writeCipher.encrypt( contentType, data, pos, dataSize, outBuffer, offset + 5 );

		ByteCodec.writeUint8( contentType, outBuffer.getBytes(), offset++ );
		ByteCodec.writeUint8( (short) 3, outBuffer.getBytes(), offset++ );

		if( connection.getMinorVersion() == 0 )
		{
			ByteCodec.writeUint8( (short) 0, outBuffer.getBytes(), offset++ );
		}
		else
		{
			ByteCodec.writeUint8( (short) 1, outBuffer.getBytes(), offset++ );
		}
		ByteCodec.writeShort( outBuffer.size() - recordStart - 5, outBuffer.getBytes(), offset );

		if( flush )
		{
			try
			{
				output.write( outBuffer.getBytes(), 0, outBuffer.size() );
				output.flush();
			}
			finally
			{
				// Reset even if the write throws, so a failed batch is not sent again.
				outBuffer.reset();
			}
		}
	}


	protected void closeStreams()
			throws IOException
	{
		// Both streams are closed even if the first close fails; if both fail, the output stream's
		// exception is thrown.
		IOException exc = null;

		try
		{
			input.close();
		}
		catch( IOException exception )
		{
			exc = exception;
		}
		try
		{
			output.close();
		}
		catch( IOException exception )
		{
			exc = exception;
		}
		if( exc != null )
		{
			throw exc;
		}
	}

	protected void flushStreams()
			throws IOException
	{
		output.flush();
	}
}
