/*
 * Reads a body sent with HTTP chunked transfer coding and returns only the chunk data.
 * chunkRemaining holds the size of the current chunk and chunkPosition how much of it has been
 * read. When they meet, readNextChunk consumes the CRLF after the previous chunk and parses the
 * next size line. A zero size ends the stream, and the trailer headers after it are read and
 * passed to the listener. close drains what is left, so the underlying stream ends up past the
 * trailers.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpChunkedInputStream extends InputStream {

    private InputStream source;
    private int chunkRemaining;
    private int chunkPosition;
    private boolean firstChunk = true;
    private boolean endOfStream = false;
    private boolean closed = false;
    private ChunkListener listener = null;
    private static final Logger logger;

    public HttpChunkedInputStream(InputStream source, ChunkListener listener) throws IOException {
        if(source == null) {
            throw new IllegalArgumentException("2");
        } else {
            this.source = source;
            this.listener = listener;
            // chunkRemaining starts at 0, so the first read goes straight to readNextChunk.
            this.chunkPosition = 0;
        }
    }

    public int read() throws IOException {
        if(this.closed) {
            throw new IOException("1");
        } else if(this.endOfStream) {
            return -1;
        } else {
            if(this.chunkPosition >= this.chunkRemaining) {
                this.readNextChunk();
                if(this.endOfStream) {
                    return -1;
                }
            }

            ++this.chunkPosition;
            return this.source.read();
        }
    }

    public int read(byte[] buf, int offs, int len) throws IOException {
        if(this.closed) {
            throw new IOException("1");
        } else if(this.endOfStream) {
            return -1;
        } else {
            if(this.chunkPosition >= this.chunkRemaining) {
                this.readNextChunk();
                if(this.endOfStream) {
                    return -1;
                }
            }

            // A read never crosses a chunk boundary: with chunkRemaining 10, chunkPosition 7 and
            // len 100, at most 3 bytes are requested. Callers may therefore get fewer bytes than
            // they asked for.
            len = Math.min(len, this.chunkRemaining - this.chunkPosition);
            int read = this.source.read(buf, offs, len);
            this.chunkPosition += read;
            return read;
        }
    }

    public int read(byte[] buf) throws IOException {
        return this.read(buf, 0, buf.length);
    }

    private void readCrlf() throws IOException {
        int cr = this.source.read();
        int lf = this.source.read();
        if(cr != 13 || lf != 10) {
            throw new IOException("CRLF expected: " + cr + "/" + lf);
        }
    }

    private void readNextChunk() throws IOException {
        // The first size line has no chunk data before it, so only later chunks are preceded by a
        // CRLF.
        if(!this.firstChunk) {
            this.readCrlf();
        }

        this.chunkRemaining = readChunkSize(this.source);
        this.firstChunk = false;
        this.chunkPosition = 0;
        if(this.chunkRemaining == 0) {
            this.endOfStream = true;
            this.readTrailers();
        }

    }

    // states: 0 = plain, 1 = after CR, 2 = inside quotes, -1 = line complete
    private static int readChunkSize(InputStream in) throws IOException {
        // Collects the size line up to its CRLF, keeps the text before the first ';' and parses it
        // as hex, so "1a;name=x" gives 26. A ';' at position 0 is not treated as a separator, and
        // the whole line is parsed.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int state = 0;

        int val;
        readLoop:
        while(true) {
            if(state == -1) {
                String chunkSizeString = StringCodec.decodeBytes(buffer.toByteArray());
                int semicolonIndex = chunkSizeString.indexOf(59);
                String sizeText = semicolonIndex > 0?chunkSizeString.substring(0, semicolonIndex).trim():chunkSizeString.trim();
                try {
                    return Integer.parseInt(sizeText.trim(), 16);
                } catch (NumberFormatException e) {
                    throw new IOException("Bad chunk size: " + sizeText);
                }
            }

            val = in.read();
            if(val == -1) {
                throw new IOException("EOF3");
            }

            switch(state) {
            case 0:
                switch(val) {
                case 13:
                    state = 1;
                    continue;
                // The opening quote is kept in the buffer because this case falls through to the
                // write. Inside quotes, a CR does not end the line.
                case 34:
                    state = 2;
                default:
                    buffer.write(val);
                    continue;
                }
            case 1:
                if(val == 10) {
                    state = -1;
                    continue;
                }

                throw new IOException("Protocol violation: 4");
            case 2:
                switch(val) {
                case 34:
                    state = 0;
                    break;
                case 92:
                    // A backslash inside quotes is not stored; the byte after it is stored as it
                    // is.
                    buffer.write(in.read());
                    continue;
                }

                buffer.write(val);
                break;
            default:
                break readLoop;
            }
        }

        throw new RuntimeException("5");
    }

    /**
     * Trailers are decoded with the listener's charset when there is a listener, otherwise with
     * US-ASCII. A ProtocolException is rethrown as an IOException with the same message.
     */
    private void readTrailers() throws IOException {
        LabelEntry[] labels;
        try {
            String charset = "US-ASCII";
            if(this.listener != null) {
                charset = this.listener.getCharsetName();
            }

            labels = HttpHeaderReader.readHeaders(this.source, charset);
        } catch (ProtocolException e) {
            logger.error("6", e);
            throw new IOException(e.getMessage());
        }

        if(this.listener != null) {
            for(int i = 0; i < labels.length; ++i) {
                this.listener.onTrailer(labels[i]);
            }
        }

    }

    public void close() throws IOException {
        if(!this.closed) {
            try {
                // Draining reads through this stream itself, so the remaining chunks and trailers
                // are consumed. The finally block marks the stream closed even if draining fails.
                if(!this.endOfStream) {
                    drain(this);
                }
            } finally {
                this.endOfStream = true;
                this.closed = true;
            }

        }
    }

    static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];

        while(in.read(buffer) >= 0) {
            ;
        }

    }

    static {
        logger = Logger.getLogger(HttpChunkedInputStream.class);
    }
}
