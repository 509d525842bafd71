/*
 * Writes text to the debug log as a readable trace. logString encodes the string, and logBytes
 * points one shared, reusable input stream at those bytes. logStream then reads that stream byte
 * by byte, building each line in a shared buffer and logging it with the "<< " prefix and quotes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * TraceLogger reads a stream byte by byte and logs it as a dump.
 */
class TraceLogger {

	public static TraceLogger logger = new TraceLogger(Logger
			.getLogger(TraceLogger.class));
	/**
	 * Refers to the same instance as logger.
	 */
	public static TraceLogger defaultLogger = logger;

	private Logger log = null;

	private StringBuffer buffer = new StringBuffer();

	private final ByteBufferInputStream inputBuffer = new ByteBufferInputStream(
			new byte[0]);

	//-------------------------------------------------------------------------
	/**
	 *
	 * @param log Logger
	 */
	private TraceLogger(Logger log) {
		this.log = log;
	}

	//-------------------------------------------------------------------------
	/**
	 *
	 * @param pre String
	 * @param in InputStream
	 * @throws IOException
	 */
	private void logStream(String pre, InputStream in) throws IOException {

		int b = 0;
		this.buffer.setLength(0);
		// CR becomes [\r]. LF closes and logs the line. Bytes 0x20 to 0x7F are appended as
		// characters. Any other byte becomes unpadded hex, e.g. byte 9 gives [0x9].
		while ((b = in.read()) != -1) {
			if (b == '\r') {
				this.buffer.append("[\\r]");
			} else if (b == '\n') {
				this.buffer.append("[\\n]\"");
				// Quote and prefix are prepended once the line is complete, giving e.g. <<
				// "ab[\r][\n]".
				this.buffer.insert(0, "\"");
				this.buffer.insert(0, pre);
				if (this.log.isEnabled()) {
					this.log.debug(this.buffer.toString());
				}
				this.buffer.setLength(0);

			} else if (b >= 0x20 && b <= 0x7F) {
				this.buffer.append((char) b);

			} else {
				this.buffer.append("[0x");
				this.buffer.append(Integer.toHexString(b));
				this.buffer.append("]");
			}
		}
		// Bytes after the last LF are logged as a final line. An empty stream logs nothing.
		if (this.buffer.length() > 0) {
			this.buffer.append("\"");
			this.buffer.insert(0, "\"");
			this.buffer.insert(0, pre);
			if (this.log.isEnabled()) {
				if (this.log.isEnabled()) {
					this.log.debug(this.buffer.toString());
				}
			}
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * @return boolean
	 */
	public boolean isEnabled() {
		return this.log.isEnabled();
	}

	//-------------------------------------------------------------------------
	/**
	 *
	 * @param bytes byte[]
	 * @throws IOException
	 */
	private void logBytes(byte[] bytes) throws IOException {

		if (bytes == null) {
			throw new IllegalArgumentException("112");
		}

		// Holding this lock stops concurrent callers from swapping the shared stream's bytes or
		// the shared line buffer during a dump.
		synchronized (this.inputBuffer) {
			this.inputBuffer.setBuffer(bytes);
			logStream("<< ", this.inputBuffer);
		}
	}

	//-------------------------------------------------------------------------
	/**
	 *
	 * @param value String
	 * @throws IOException
	 */
	public void logString(String value) throws IOException {

		if (value == null) {
			throw new IllegalArgumentException("112");
		}

		logBytes(ByteCodec.encode(value));
	}

}
