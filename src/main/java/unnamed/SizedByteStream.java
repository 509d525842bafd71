package unnamed;

/**
 * A byte stream that also reports its digest length.
 */
public interface SizedByteStream extends ByteStream
{

    int getDigestLength();
}
