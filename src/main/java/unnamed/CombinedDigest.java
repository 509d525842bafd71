/*
 * Feeds every input byte to two inner digests and reads their results back to back, the first at
 * the caller's offset and the second 16 bytes later, for 36 bytes in all; getName joins both inner
 * names.
 */
package unnamed;

public final class CombinedDigest
    implements Digest
{

    public CombinedDigest()
    {
        md5Digest = new Md5Sha1Digest(0);
        sha1Digest = new Md5Sha1Digest(1);
    }

    public Digest getMd5Digest()
    {
        return md5Digest;
    }

    public Digest getSha1Digest()
    {
        return sha1Digest;
    }

    public String getName()
    {
        return (new StringBuffer(String.valueOf(md5Digest.getName()))).append(" and ").append(sha1Digest.getName()).append(" for TLS 1.0").toString();
    }

    public int size()
    {
        return 36;
    }

    public void writeByte(byte in)
    {
        md5Digest.writeByte(in);
        sha1Digest.writeByte(in);
    }

    public void writeBytes(byte in[], int inOff, int len)
    {
        md5Digest.writeBytes(in, inOff, len);
        sha1Digest.writeBytes(in, inOff, len);
    }

    public int readBytes(byte out[], int outOff)
    {
        // Returns the sum of both inner counts; the second result always starts at outOff + 16
        // whatever the first reported, so out needs 36 free bytes from outOff.
        int n = md5Digest.readBytes(out, outOff);
        n += sha1Digest.readBytes(out, outOff + 16);
        return n;
    }

    public void close()
    {
        md5Digest.close();
        sha1Digest.close();
    }

    private final Digest md5Digest;
    private final Digest sha1Digest;
}
