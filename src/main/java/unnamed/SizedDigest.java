package unnamed;

/**
 * A digest that also reports its digest length.
 */
public interface SizedDigest extends Digest
{

    /**
     * The length of the digest this instance produces.
     */
    int getDigestLength();
}
