package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writing end of the in-memory pipe of ChannelInput.
 */
public class PipeOutput extends OutputStream
{
    private ChannelInput sink;

    public PipeOutput()
    {
    }

    public PipeOutput(ChannelInput sink, int size)
    {
        this.sink = sink;
    }

    void connect(ChannelInput sink)
    {
        this.sink = sink;
    }

    public void write(int b) throws IOException
    {
        // A single byte goes through the array write, so the not-connected check applies to it
        // too.
        write(new byte[] {(byte) b}, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        if (sink == null)
        {
            throw new IOException("pipe not connected");
        }
        sink.receive(b, off, len);
    }

    public void close() throws IOException
    {
        // Closing an unconnected pipe does nothing.
        if (sink != null)
        {
            sink.writerClosed();
        }
    }
}
