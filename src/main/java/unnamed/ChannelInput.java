package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reading end of an in-memory pipe (CLDC has no piped streams): the session's dispatch thread
 * writes channel data through the PipeOutput, the user of the channel reads it here. The buffer
 * grows instead of blocking the writer, so the dispatch thread never waits on a reader; the
 * channel window bounds how much can queue.
 */
public class ChannelInput extends InputStream
{
    private byte[] buffer;
    private int start = 0;
    private int count = 0;
    private boolean writerClosed = false;
    private boolean closed = false;

    public ChannelInput()
    {
        this(32768);
    }

    public ChannelInput(int size)
    {
        buffer = new byte[size];
    }

    public ChannelInput(PipeOutput out, int size)
    {
        this(size);
        out.connect(this);
    }

    synchronized void receive(byte[] b, int off, int len) throws IOException
    {
        // Writing after either end has closed fails, so data is never queued that no one will
        // read.
        if (closed || writerClosed)
        {
            throw new IOException("pipe closed");
        }
        // Doubles until the data fits and moves the unread bytes to index 0. For example, 32768
        // bytes holding 30000 and receiving 40000 grow to 131072.
        if (count + len > buffer.length)
        {
            int size = buffer.length * 2;
            while (size < count + len)
            {
                size *= 2;
            }
            byte[] tmp = new byte[size];
            System.arraycopy(buffer, start, tmp, 0, count);
            buffer = tmp;
            start = 0;
        }
        else if (start + count + len > buffer.length)
        {
            // Enough room overall but not after the tail, so the unread bytes are moved to the
            // front instead of growing.
            System.arraycopy(buffer, start, buffer, 0, count);
            start = 0;
        }
        System.arraycopy(b, off, buffer, start + count, len);
        count += len;
        notifyAll();
    }

    synchronized void writerClosed()
    {
        writerClosed = true;
        notifyAll();
    }

    public synchronized int read() throws IOException
    {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n < 0 ? -1 : one[0] & 0xff;
    }

    public synchronized int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
        {
            return 0;
        }
        // Buffered data is delivered before end of stream is reported: -1 comes only once the
        // writer has closed and nothing is left.
        while (count == 0)
        {
            if (closed)
            {
                throw new IOException("pipe closed");
            }
            if (writerClosed)
            {
                return -1;
            }
            try
            {
                // The timeout makes the loop recheck count and both flags at least once a second.
                wait(1000);
            }
            catch (InterruptedException e)
            {
                throw new IOException("interrupted");
            }
        }
        int n = len < count ? len : count;
        System.arraycopy(buffer, start, b, off, n);
        start += n;
        count -= n;
        if (count == 0)
        {
            // Restarting at 0 when empty lets later writes fill the array without compacting.
            start = 0;
        }
        return n;
    }

    public synchronized int available() throws IOException
    {
        return count;
    }

    public synchronized void close() throws IOException
    {
        closed = true;
        notifyAll();
    }
}
