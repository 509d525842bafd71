/*
 * Provides the public value of a generated key pair and the shared secret of a Diffie-Hellman
 * style exchange, caching each after it is first computed. The caller sets p and g, then calls
 * reset to create the agreement object. Next comes getPublicKey, which generates the pair and
 * hands the private key to that object, and then setF and getK.
 */
package unnamed;

/**
 * Lazily generates a key pair from primary and secondary, and agrees the shared secret with tertiary.
 */
public class DhKeyExchange implements KeyProvider {

    private Blob primary;
    private Blob secondary;
    private Blob publicKeyBlob;
    private byte[] publicKey;
    private Blob tertiary;
    private Blob signatureBlob;
    private byte[] signature;
    private DhAgreement signer;

    private KeyParams keyParams = null;

    public void reset() {
        // Must run before getPublicKey, which otherwise calls init on a null signer. It does not
        // clear the cached public key or secret.
        this.signer = new DhAgreement();
    }

    public byte[] getPublicKey() {
        if(this.publicKeyBlob == null) {
            // The key pair is generated only once; later calls return the cached bytes, even after
            // setP or setG.
            KeyGenParams genParams = new KeyGenParams(AppContext.app.getDigest(), this.getKeyParams());
            DhKeyPairGenerator kgen = new DhKeyPairGenerator();
            kgen.setContext(genParams);
            long start = System.currentTimeMillis();
            Pair msg = kgen.generateKeyPair();
            DhPublicKey ksr = (DhPublicKey)msg.getFirst();
            DhPrivateKey key = (DhPrivateKey)msg.getSecond();
            this.signer.init(key);
            this.publicKeyBlob = ksr.getY();
            this.publicKey = this.publicKeyBlob.toByteArray();
        }

        return this.publicKey;
    }

    public byte[] getK() {
        // Needs getPublicKey to have run first so that the signer holds the key. The secret is
        // cached, so a later change to tertiary is not agreed again.
        if(this.signatureBlob == null) {
            DhPublicKey ks
                    = new DhPublicKey(this.tertiary, this.getKeyParams());
            this.signatureBlob = this.signer.calculateAgreement(ks);
            this.signature = this.signatureBlob.toByteArray();
        }

        return this.signature;
    }

    public void setP(byte[] bytes) {
        this.setPrimary(new Blob(bytes));
    }

    public void setG(byte[] bytes) {
        this.setSecondary(new Blob(bytes));
    }

    public void setF(byte[] bytes) {
        this.setTertiary(new Blob(bytes));
    }

    private void setPrimary(Blob blob) {
        this.primary = blob;
    }

    private void setSecondary(Blob blob) {
        this.secondary = blob;
    }

    private void setTertiary(Blob blob) {
        this.tertiary = blob;
    }

    /**
     * Built on first use and then kept, so primary and secondary must be set before the first call
     * to getPublicKey or getK.
     */
    private KeyParams getKeyParams() {
        if(this.keyParams == null) {
            this.keyParams = new KeyParams(this.primary, this.secondary, null, 160);
        }

        return this.keyParams;
    }
}
