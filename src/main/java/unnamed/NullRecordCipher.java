package unnamed;

import java.io.IOException;

/**
 * The record protection before the first ChangeCipherSpec: data passes unchanged.
 */
public class NullRecordCipher extends RecordCipher {

    /**
     * There are no keys before ChangeCipherSpec, so there is nothing to set up.
     */
    protected void initKeys(int version, byte[] keySeed, byte[] clientRandom, byte[] serverRandom) {
    }

    protected void encrypt(short type, byte[] data, int offset, int len, ByteBuffer out, int position) {
        // Grows out so that position + len fits before copying into its backing array.
        out.ensureLength(position + len);
        System.arraycopy(data, offset, out.getBytes(), position, len);
    }

    protected void decrypt(short type, byte[] data, int offset, int length, TlsConnection errors, ByteBuffer out)
            throws IOException {
        // The decrypted output replaces whatever out held, while encrypt writes at a given
        // position instead.
        out.reset();
        out.write(data, offset, length);
    }

    protected short getKeyExchange() {
        return 0;
    }
}
