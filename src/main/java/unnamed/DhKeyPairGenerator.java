package unnamed;

/**
 * Pipe Factory implementation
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
    public void setContext(NodeBinding context) {
        // Throws ClassCastException unless the context is a KeyGenParams; it must be set before
        // generateKeyPair.
        this.context = (KeyGenParams)context;
    }

    //-------------------------------------------------------------------------
    /**
     * {@inheritDoc}
     */
    public Pair generateKeyPair() {
        KeyParams param = this.context.getParams();
        Blob encryptedBlob = param.getBlob();
        // The order matters: the second pipe takes the first result pk as input, so the challenge
        // depends on the created key.
        Blob pk = factory.generateCandidate(encryptedBlob, this.context.getNode(), param.getMode());
        Blob challenge = factory.modPow(encryptedBlob, param.getKeyLength(), pk);
        return new Pair(new DhPublicKey(challenge, param), 
                new DhPrivateKey(pk, param)); 
    }
}
