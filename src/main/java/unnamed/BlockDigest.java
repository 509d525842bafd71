/*
 * Collects input bytes into a 4-byte word and passes each full word to processWord. It counts
 * every byte so that finish can add a 0x80 byte and zero-fill to a word boundary. finish then
 * hands the original bit length to processLength and calls processBlock. Subclasses supply the
 * word, length and block steps and the output.
 */
package unnamed;

public abstract class BlockDigest
    implements MessageDigestExt
{
    private byte[]  buffer;
    private int     bufferOffset;
    /**
     * Counts message bytes only; finish reads it before padding, so pad bytes never enter the
     * length.
     */
    private long    byteCount = 0;
    
    protected BlockDigest()
    {
        buffer = new byte[4];
        bufferOffset = 0;
        byteCount = 0;
    }
    
    public void update(
        byte in)
    {
        buffer[bufferOffset++] = in;
        
        if (bufferOffset == buffer.length)
        {
            processWord(buffer, 0);
            bufferOffset = 0;
        }
        
        byteCount++;
    }
    
    public void update(
        byte[]  in,
        int     inOff,
        int     len)
    {
        //
        // fill the current word
        //
        while ((bufferOffset != 0) && (len > 0))
        {
            update(in[inOff]);
            
            inOff++;
            len--;
        }

        //
        // process whole words.
        //
        while (len > buffer.length)
        {
            // Full words are read straight from the input without going through buffer, so
            // byteCount is advanced here because update(byte) is bypassed. The test is strictly
            // greater, so a final exact word goes through the byte path below, which processes it
            // there.
            processWord(in, inOff);

            inOff += buffer.length;
            len -= buffer.length;
            byteCount += buffer.length;
        }

        //
        // load in the remainder.
        //
        while (len > 0)
        {
            update(in[inOff]);
            
            inOff++;
            len--;
        }
    }
    
    public void finish()
    {
        // Taken before padding. For 5 input bytes this is 40, and the 0x80 byte and the two zero
        // bytes that complete the second word are excluded.
        long          bitLength = (byteCount << 3);
        
        //
        // add the pad bytes.
        //
        update((byte)128);

        while (bufferOffset != 0)
        {
            update((byte)0);
        }
        
        processLength(bitLength);
        
        processBlock();
    }
    
    public void reset()
    {
        byteCount = 0;
        
        bufferOffset = 0;
        for ( int i = 0; i < buffer.length; i++ ) 
        {
            buffer[i] = 0;
        }
    }

    protected abstract void processWord(byte[] in, int inOff);

    protected abstract void processLength(long bitLength);

    protected abstract void processBlock();

    public abstract int doFinal(byte[] out, int outOff);

    public abstract int getDigestSize();
    
    public abstract String getAlgorithmName();

    public int getDigestLength() {
      return 64;
    }
}
