/*
 * Buffers bytes written to an SSH channel and sends them as channel data packets. The packet
 * buffer is allocated on the first write, flush or close. Its size is the remote packet size,
 * capped at 16384 bytes. Payload is copied in after a 14-byte header area. Room is kept at the end
 * for padding and MAC. flush fills in the header and hands the packet to the session. close
 * flushes what is left, then sends EOF once.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

class ChannelOutputStream extends OutputStream {

    private Transport buffer;
    private int count;
    private ChannelRequest writer;
    private boolean closed;
    final byte[] singleByte;
    private final SshChannel session;
    private final SshChannel channel;

    ChannelOutputStream(SshChannel chan1, SshChannel chan2) {
        this.session = chan1;
        this.channel = chan2;

        this.count = 0;
        this.buffer = null;
        this.writer = null;

        this.closed = false;
        this.singleByte = new byte[1];
    }

    private synchronized void allocateBuffer() throws IOException {

        if (this.session.remotePacketSize > 16384) {

            this.buffer = new Transport(16384);
        } else {
            this.buffer = new Transport(this.session.remotePacketSize);
        }

        this.writer = new ChannelRequest(this.buffer);

        // packet header, padding and MAC must leave room for payload
        if (this.buffer.data.length - 8 - 4 - 2 - 32 - 20 <= 0) {
            this.buffer = null;
            this.writer = null;
            throw new IOException("failed to initialize the channel.");
        }
    }

    public void write(int b) throws IOException {
        this.singleByte[0] = (byte) b;
        write(this.singleByte, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        if (this.writer == null) {
            allocateBuffer();
        }
        if (this.closed) {
            throw new IOException("Already closed");
        }
        byte[] buf = this.buffer.data;
        int buffer_size = buf.length;
        // A chunk is copied only while payload room is left. A full buffer is flushed first, which
        // resets count, so a large write goes out as several packets.
        while (len > 0) {
            int capacity = len;

            if (capacity > buffer_size - (8 + 4 + 2 + this.count) - 32 - 20) {
                capacity = buffer_size - (8 + 4 + 2 + this.count) - 32 - 20;
            }

            if (capacity <= 0) {
                flush();
                continue;
            }

            System.arraycopy(b, off, buf, 8 + 4 + 2 + this.count, capacity);

            this.count += capacity;
            off += capacity;
            len -= capacity;
        }
    }

    public void flush() throws IOException {
        if (this.closed) {
            throw new IOException("Already closed");
        }

        if (this.count == 0) {
            return;
        }

        this.writer.beginPacket();

        // Message 94 is SSH channel data. It carries the peer's channel id, then the payload
        // length. skip moves past the payload that write already copied in.
        this.buffer.putByte((byte) 94);
        this.buffer.putInt(this.session.remoteId);
        this.buffer.putInt(count);
        this.buffer.skip(count);

        try {
            // count is cleared before sending, so a failed send leaves no stale bytes to flush
            // again when close runs.
            int _count = this.count;
            this.count = 0;
            this.session.session.sendPacket(this.writer, this.channel, _count);
        } catch (Exception e) {
            close();
            throw new IOException(e.toString());
        }

    }

    public void close() throws IOException {
        // The buffer is allocated here so the flush and EOF below have a writer. If allocation
        // fails, close returns without sending EOF or marking the stream closed.
        if (this.writer == null) {
            try {
                allocateBuffer();
            } catch (IOException e) {
                return;
            }
        }

        if (this.closed) {
            return;
        }

        if (count > 0) {
            flush();
        }

        this.channel.sendEof();

        this.closed = true;
    }
};
