package unnamed;

import com.jcraft.jzlib.Deflater;
import com.jcraft.jzlib.GZIPException;
import com.jcraft.jzlib.Inflater;
import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

/**
 * Thin adapter over jzlib (com.jcraft:jzlib): the callers set the buffers in the fields, then
 * call inflate or deflate, which copy them to the jzlib stream and back.
 */
public class ZlibStream
{
    public byte[] nextIn;
    public int nextInIndex;
    public int availIn;
    public long totalIn;
    public byte[] nextOut;
    public int nextOutIndex;
    public int availOut;
    public long totalOut;
    public String msg;

    /**
     * Read when the inflater or deflater is first built, so it must be set before the first
     * inflate or deflate.
     */
    private boolean nowrap = false;
    private int level = JZlib.Z_DEFAULT_COMPRESSION;
    private Inflater inflater;
    private Deflater deflater;

    public void setNowrap(boolean nowrap)
    {
        this.nowrap = nowrap;
    }

    public void initInflate()
    {
        // Drops the inflater; the next inflate builds a new one and starts a fresh stream.
        inflater = null;
    }

    public void initDeflate(int level)
    {
        this.level = level;
        // The new level takes effect only through the new deflater built by the next deflate.
        deflater = null;
    }

    public int inflate(int flush)
    {
        try
        {
            if (inflater == null)
            {
                inflater = new Inflater(nowrap);
            }
        }
        catch (GZIPException e)
        {
            msg = e.getMessage();
            return JZlib.Z_STREAM_ERROR;
        }
        // Fields are pushed before every call and read back after, so callers see the moved
        // indexes and counts.
        toStream(inflater);
        int r = inflater.inflate(flush);
        fromStream(inflater);
        return r;
    }

    public int deflate(int flush)
    {
        try
        {
            if (deflater == null)
            {
                deflater = new Deflater(level, nowrap);
            }
        }
        catch (GZIPException e)
        {
            msg = e.getMessage();
            return JZlib.Z_STREAM_ERROR;
        }
        toStream(deflater);
        int r = deflater.deflate(flush);
        fromStream(deflater);
        return r;
    }

    private void toStream(ZStream z)
    {
        z.next_in = nextIn;
        z.next_in_index = nextInIndex;
        z.avail_in = availIn;
        z.next_out = nextOut;
        z.next_out_index = nextOutIndex;
        z.avail_out = availOut;
    }

    private void fromStream(ZStream z)
    {
        nextInIndex = z.next_in_index;
        availIn = z.avail_in;
        nextOutIndex = z.next_out_index;
        availOut = z.avail_out;
        // Totals are only read from jzlib, never pushed, so they count from the stream built after
        // the last init.
        totalIn = z.total_in;
        totalOut = z.total_out;
        msg = z.msg;
    }
}
