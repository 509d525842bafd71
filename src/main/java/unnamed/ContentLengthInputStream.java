/*
 * Wraps a base stream and, when limited, ends it after a set number of bytes; when unlimited,
 * reads pass through until the base stream reports its end. Each way of reaching the end goes
 * through handleClose, which marks the stream closed, closes the base only if closeBase is set,
 * and drops the reference. After that, reads return -1 and skip and available return 0 without
 * touching the base.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that optionally limits the number of bytes read from a base stream.
 */
public class ContentLengthInputStream extends InputStream {

    private static final Logger logger = Logger.getLogger(ContentLengthInputStream.class);
    private long remaining;
    private boolean limited;
    private boolean closed;
    private InputStream in;
    private boolean closeBase;

    private void handleClose() throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("limitedlengthstream handle close");
        }
        closed = true;
        if (closeBase) {
            if (logger.isDebugEnabled()) {
                logger.debug("limitedlengthstream close base stream!");
            }
            in.close();
        }
        in = null;
    }

    /**
     * In limited mode a negative count is rejected with IllegalArgumentException; the other modes
     * ignore the count's value.
     */
    public ContentLengthInputStream(InputStream in, long remaining, boolean limited, boolean closeBase) throws IOException {
        this.in = in;
        this.remaining = remaining;
        this.limited = limited;
        this.closeBase = closeBase;
        if (limited) {
            if (remaining < 0L) {
                throw new IllegalArgumentException();
            }
            // A zero limit is already used up, so the stream starts closed and the first read
            // returns -1.
            if (remaining == 0L) {
                handleClose();
            }
        }
    }

	public int read() throws IOException {
		if (closed) {
			return -1;
		}
		int read;
		if (limited) {
			read = in.read();
			if (-1 != read) {
				// Only a real byte lowers the count; a -1 from the base leaves remaining
				// unchanged.
				remaining -= 1L;
			}
			if (0L == remaining) {
				handleClose();
			}
		} else {
			read = in.read();
			if (read == -1) {
				handleClose();
			}
		}
		return read;
	}

	public int read(byte[] a) throws IOException {
		return read(a, 0, a.length);
	}

	public int read(byte[] a, int offset, int size) throws IOException {
		if (closed) {
			return -1;
		}
		// Clamping keeps a bulk read from taking bytes past the limit, e.g. size 4096 with 10
		// remaining asks the base for 10. The int cast is exact here because remaining is below
		// the int size.
		if (limited && size > remaining) {
			size = (int) remaining;
		}
		int read = in.read(a, offset, size);
		if (-1 == read) {
			handleClose();
		}
		if (limited && read > 0) {
			remaining -= (long) read;
			if (0L == remaining) {
				handleClose();
			}
		}
		return read;
	}

	public long skip(long size) throws IOException {
		if (closed) {
			return 0L;
		}
		if (limited && size > remaining) {
			size = remaining;
		}
		long skipped = in.skip(size);
		if (limited) {
			remaining -= skipped;
			if (0L == remaining) {
				handleClose();
			}
		}
		return skipped;
	}

	public int available() throws IOException {
		if (closed) {
			return 0;
		}
		int available = in.available();
		if (limited && available > remaining) {
			available = (int) remaining;
		}
		return available;
	}

	public void close() throws IOException {
		if (closed) {
			return;
		}
		// An explicit close always closes the base, even when the stream was built with closeBase
		// false.
		closeBase = true;
		handleClose();
	}

	public long getRemaining() {
		return remaining;
	}
}
