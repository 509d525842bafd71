package unnamed;

/**
 * Pipe Factory implementation
 * 
 */

public class KeyGenerator implements PipeFactory {
    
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
        // createPipes.
        this.context = (KeyGenParams)context;
    }

    //-------------------------------------------------------------------------
    /**
     * {@inheritDoc}
     */
    public Pair createPipes() {
        KeyParams param = this.context.getParams();
        Blob encryptedBlob = param.getBlob();
        // The order matters: the second pipe takes the first result pk as input, so the challenge
        // depends on the created key.
        Blob pk = factory.generateCandidate(encryptedBlob, this.context.getRandom(), param.getMode());
        Blob challenge = factory.modPow(encryptedBlob, param.getKeyLength(), pk);
        return new Pair(new KeySignRequest(challenge, param), 
                new PublicKeyBlob(pk, param)); 
    }
}
