package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that writes through a channel and checks the acknowledgements
 * of the written chunks.
 */
class SessionOutputStream extends OutputStream {

    private final SftpChannel owner;
    private final byte[] sourceBuffer;
    private final long[] offset;

    final byte[] singleByte;

    /**
     * Counts chunks sent and acknowledgements read; flush reads acknowledgements until the two
     * counts match.
     */
    private int writeCount;
    private int ackCount;
    private int currentSequence;
    private int minSequence;
    private int[] sequenceHolder;
    private boolean closed;
    private boolean firstWrite;
    private SftpReplyHeader cursor;

    SessionOutputStream(final SftpChannel owner, final byte[] sourceBuffer,
            final long[] offset) {
        this.owner = owner;
        this.sourceBuffer = sourceBuffer;
        this.offset = offset;
        firstWrite = true;
        closed = false;
        sequenceHolder = new int[1];
        minSequence = 0;
        currentSequence = 0;
        ackCount = 0;
        writeCount = 0;
        cursor = new SftpReplyHeader(this.owner);
        singleByte = new byte[1];
    }

    /**
     * Writes out a single chunk of data.
     */
    public void write(final byte[] source) throws IOException {
        write(source, 0, source.length);
    }

    /**
     * Writes out a part of a data stream. The data may be sent in several
     * chunks; every written chunk is counted and its acknowledgement checked.
     *
     * @throws IOException if writing or reading an acknowledgement fails.
     */
    public void write(final byte[] source, int offset,
            final int length) throws IOException {
        // The sequence window begins with the channel sequence at the first write, not at
        // construction.
        if (firstWrite) {
            minSequence = SftpChannel.getSequence(owner);
            currentSequence = SftpChannel.getSequence(owner);
            firstWrite = false;
        }
        if (closed) {
            throw new IOException("stream already closed");
        }
        try {
            // check if data to write are spanned over several packets
            int bytesCopied = 0;
            int lengthLeft = length;
            while (lengthLeft > 0) {
                // sendData can copy less than the rest, so the loop sends chunks until all bytes
                // have gone, moving the shared offset and the local offset together.
                bytesCopied = SftpChannel.sendData(owner, sourceBuffer,
                        this.offset[0], source, offset, lengthLeft);
                writeCount++;
                // adapt markers
                this.offset[0] += bytesCopied;
                offset += bytesCopied;
                lengthLeft -= bytesCopied;

                // read acknowledgements, if last sequence reached or enough input waiting
                if (SftpChannel.getSequence(owner) - 1 == minSequence || SftpChannel.getInput(owner).available() >= 1024) {
                    while (SftpChannel.getInput(owner).available() > 0
                        && SftpChannel.readAck(owner, sequenceHolder, cursor)) {
                        currentSequence = sequenceHolder[0];
                        // An acknowledged sequence outside minSequence to the last sent sequence
                        // fails the write.
                        if (currentSequence < minSequence
                            || currentSequence > SftpChannel.getSequence(owner) - 1) {
                            throw new CodedException(4, "");
                        }
                        ackCount++;
                    }
                }
            }
        } catch (final IOException e) {
            throw e;
        } catch (final Exception e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Writes out just one byte.
     */
    public void write(final int b) throws IOException {
        singleByte[0] = (byte) b;
        write(singleByte, 0, 1);
    }

    /**
     * Reads acknowledgements while writes are still unacknowledged.
     */
    public void flush() throws IOException {
        if (closed) {
            throw new IOException("stream already closed");
        }

        // Nothing was sent before the first write, so no acknowledgement is waited for.
        if (!firstWrite) {
            try {
                while (writeCount > ackCount && SftpChannel.readAck(owner, null, cursor)) {
                    ackCount++;
                }
            } catch (final CodedException codedEx) {
                throw new IOException(codedEx.toString());
            }
        }
    }

    /**
     * Flushes the stream and closes it afterwards.
     */
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // Outstanding acknowledgements are read before the handle closes; if either step fails,
        // the stream stays open.
        this.flush();
        try {
            SftpChannel.closeHandle(owner, sourceBuffer, cursor);
        } catch (final IOException e) {
            throw e;
        } catch (final Exception e) {
            throw new IOException(e.toString());
        }
        closed = true;
    }
}
