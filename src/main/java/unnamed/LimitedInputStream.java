package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class LimitedInputStream
    extends FilterStream
{
    /**
     * Counts the bytes still allowed. It never goes negative, because the constructor rejects
     * negative limits and each read asks for no more than this.
     */
    private int _remaining;

    LimitedInputStream(
        InputStream in,
        int         limit)
    {
        super(in);

        if (limit < 0)
        {
            throw new IllegalArgumentException("negative lengths not allowed");
        }

        this._remaining = limit;
    }

    public int read()
        throws IOException
    {
        if (_remaining == 0)
        {
            propagateFlag(true);

            return -1;
        }

        // Running out of wrapped data before the limit is reached throws instead of returning -1.
        int b = wrapped.read();

        if (b < 0)
        {
            throw new EOFException();
        }

        _remaining--;

        return b;
    }

    public int read(
        byte[]  buf,
        int     off,
        int     len)
        throws IOException
    {
        if (_remaining == 0)
        {
            propagateFlag(true);

            return -1;
        }

        // Example: with 10 bytes left and len 64, only 10 are requested; if 4 arrive, 6 remain.
        int toRead = Math.min(len, _remaining);   // only read what we are allowed
        int numRead = wrapped.read(buf, off, toRead);

        if (numRead < 0)
        {
            throw new EOFException();
        }

        _remaining -= numRead;

        return numRead;
    }
}
