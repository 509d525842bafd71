package unnamed;

/**
 * Diffie-Hellman key pair generator
 * 
 */

public class DhKeyPairGenerator implements AsymmetricKeyPairGenerator {
    
    /**
     * delegate
     */
    private RandomBigInteger factory = RandomBigInteger.INSTANCE;
    
    /**
     * context
     */
    private KeyGenParams context;
    //-------------------------------------------------------------------------
    /**
     * {@inheritDoc}
     */
    public void setContext(KeyGenerationParams context) {
        // Throws ClassCastException unless the context is a KeyGenParams; it must be set before
        // generateKeyPair.
        this.context = (KeyGenParams)context;
    }

    //-------------------------------------------------------------------------
    /**
     * {@inheritDoc}
     */
    public Pair generateKeyPair() {
        // context is null until setContext runs, so calling this first throws
        // NullPointerException.
        KeyParams param = this.context.getParams();
        Blob p = param.getP();
        // The order matters: the second step takes the first result x as input, so y depends on
        // the created key.
        Blob x = factory.generateCandidate(p, this.context.getRandom(), param.getL());
        // y = g^x mod p; for example p 23, g 5 and x 6 give 15625 mod 23 = 8.
        Blob y = factory.modPow(p, param.getG(), x);
        // Both keys hold the same params object, which DhAgreement later compares by p.
        return new Pair(new DhPublicKey(y, param), 
                new DhPrivateKey(x, param)); 
    }
}
