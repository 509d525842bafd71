/*
 * Callers choose the direction and parameters through init, then pass byte ranges to processBytes,
 * which may reject bad ciphertext.
 */
package unnamed;

/**
 * Interface for block cipher engines.
 */
public interface BlockCipher
{
    void init(boolean forEncryption, Params params);

    int getBlockSize();

    int getOutputSize();

    byte[] processBytes(byte[] src, int srcOff, int srcLen) throws InvalidCipherTextException;
}
