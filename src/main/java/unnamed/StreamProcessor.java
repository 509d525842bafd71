package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Transforms bytes and sends the result straight to a stream instead of a buffer.
 */
public interface StreamProcessor {
	/**
	 * process a block of bytes from in putting the result into out.
	 *
	 * @param in	the input byte array.
	 * @param inOff	the offset into the in array where the data to be processed starts.
	 * @param len	the number of bytes to be processed.
	 * @param out	the output buffer the processed bytes go into.
	 * @return the number of bytes written to out.
	 */
	int processToStream(byte[] in, int inOff, int len, OutputStream out) throws IOException;
}
