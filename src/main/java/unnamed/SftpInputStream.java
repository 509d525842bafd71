/*
 * Streams a remote file over an SftpChannel by sending a read request for the handle at the
 * current offset and copying the data reply into the caller's array. Reply bytes that one read
 * call does not deliver are kept in buffer and served by the next call before a new request. A
 * status reply with code 1 closes the stream and ends it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

class SftpInputStream extends InputStream {

    /**
     * Handle bytes sent with every read request and with the final close.
     */
    private final byte[] payload;
    private final long startOffset;
    private final SftpChannel channel;
    long position;
    boolean closed;
    /**
     * Number of bytes at the front of buffer still owed to the caller.
     */
    int bufferCount;
    byte[] singleByte;
    byte[] buffer;
    /**
     * Reply header object passed back into readChunk on each request.
     */
    SftpReplyHeader chunk;

    SftpInputStream(SftpChannel channel, long offset, byte[] handle) {
        this.channel = channel;
        this.startOffset = offset;
        payload = handle;
        position = startOffset;
        closed = false;
        bufferCount = 0;
        singleByte = new byte[1];
        buffer = new byte[1024];
        chunk = new SftpReplyHeader(channel);
    }

    public int read() throws IOException {
        if (closed) {
            return -1;
        }
        if (read(singleByte, 0, 1) == -1) {
            return -1;
        }
        // Masking maps the byte to 0..255, so only end of stream gives -1.
        return singleByte[0] & 0xff;
    }

    public int read(byte[] b) throws IOException {
        if (closed) {
            return -1;
        }
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (closed) {
            return -1;
        }
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        // serve leftover bytes of the previous reply first
        if (bufferCount > 0) {
            // Example: with 100 bytes left and len 30, 30 bytes are copied and the other 70 shift
            // to the front of buffer, leaving bufferCount at 70.
            int count = bufferCount;
            if (count > len) {
                count = len;
            }
            System.arraycopy(buffer, 0, b, off, count);
            if (count != bufferCount) {
                System.arraycopy(buffer, count, buffer, 0, bufferCount - count);
            }
            bufferCount -= count;
            return count;
        }

        // The request is capped at the packet size less 13 bytes, and at 1024 while the channel
        // state is 0.
        if (channel.getPacket().data.length - 13 < len) {
            len = channel.getPacket().data.length - 13;
        }
        if (channel.getState() == 0 && len > 1024) {
            len = 1024;
        }
        try {
            channel.sendRequest(payload, position, len);
        } catch (Exception e) {
            throw new IOException("error");
        }
        chunk = channel.readChunk(channel.getPacket(), chunk);
        bufferCount = chunk.length;
        int i = chunk.type;
        // 101 is a status reply, 103 a data reply
        if (i != 101 && i != 103) {
            throw new IOException("error");
        }
        if (i == 101) {
            channel.consume(channel.getPacket(), bufferCount);
            int k;
            k = channel.getPacket().getInt();
            bufferCount = 0;
            // status 1 marks the end of the file
            if (k == 1) {
                close();
                return -1;
            }
            throw new IOException("error");
        }
        channel.getPacket().reset();
        channel.readFully(channel.getPacket().data, 0, 4);
        // The data reply's first int is read into type and its 4 bytes are taken off the count,
        // leaving the data size.
        int type = channel.getPacket().getInt();
        bufferCount -= 4;
        // a data reply never carries more than the requested length
        if (bufferCount < 0 || bufferCount > len) {
            bufferCount = 0;
            throw new IOException("error");
        }
        // position moves past the whole reply, including bytes kept in buffer for later calls.
        position += bufferCount;
        if (type > 0) {
            int cnt = bufferCount;
            if (cnt > len) {
                cnt = len;
            }
            int result = channel.getInput().read(b, off, cnt);
            if (result < 0) {
                return -1;
            }
            bufferCount -= result;

            // Bytes the single read did not deliver are read into buffer, growing it as needed, so
            // the next call returns them.
            if (bufferCount > 0) {
                if (buffer.length < bufferCount) {
                    buffer = new byte[bufferCount];
                }
                int total = 0;
                int readCount;
                for (int remaining = bufferCount; remaining > 0; remaining -= readCount) {
                    readCount = channel.getInput().read(buffer, total, remaining);
                    if (readCount <= 0) {
                        return result;
                    }
                    total += readCount;
                }
            }
            return result;
        } else {
            return 0;
        }
    }

    public void close() throws IOException {
        if (closed) {
            return;
        }
        // The flag is set before the handle is closed, so even a failed close makes later reads
        // return -1.
        closed = true;
        try {
            channel.closeHandle(payload);
        } catch (Exception cme) {
            throw new IOException("error");
        }
    }

}
