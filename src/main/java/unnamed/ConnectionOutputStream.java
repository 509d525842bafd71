/*
 * OutputStream adapter that passes writes, flush and close to a TlsConnection; a single-byte write
 * keeps the low 8 bits in a reused one-byte array.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class ConnectionOutputStream extends OutputStream {

	private TlsConnection connection;
	private final byte [] singleByte = new byte[1];
	
	protected ConnectionOutputStream(TlsConnection connection) {
		this.connection = connection;
	}
	
	public void write(byte [] buffer, int offset, int length) throws IOException {
		connection.write(buffer, offset, length);
	}
	
	public void write(int b) throws IOException {
		singleByte[0] = (byte) (b & 0xFF);
		write(singleByte, 0, 1);
	}
	
	public void close() throws IOException {
		connection.close();
	}
	
	public void flush() throws IOException{
		connection.flush();
	}
}
