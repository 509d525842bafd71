/*
 * Turns a block cipher into counter mode: each call encrypts the current counter into a keystream
 * block, XORs it with one input block and increments the counter, so encryption and decryption are
 * the same operation. init copies the IV and calls reset, which loads the IV into the counter and
 * can later rewind to it.
 */
package unnamed;

public class CtrCipher implements BlockCipherEngine {

    private final BlockCipherEngine cipher;
    private final int blockSize;
    private byte[] iv;
    private byte[] counter;
    private byte[] keystream;

    public CtrCipher(final BlockCipherEngine cipher) {
        this.cipher = cipher;
        this.blockSize = this.cipher.getBlockSize();
        this.iv = new byte[this.blockSize];
        this.counter = new byte[this.blockSize];
        this.keystream = new byte[this.blockSize];
    }

    public void init(final boolean forEncryption, final Params params)
            throws IllegalArgumentException {
        if (params instanceof CipherIvParams) {
            CipherIvParams p = (CipherIvParams) params;
            System.arraycopy(p.getBytes(), 0, this.iv, 0, this.iv.length);
            reset();
            // The wrapped cipher is always set to encrypt, whatever forEncryption says, since
            // counter mode only ever encrypts the counter; parameters of any other type leave the
            // state unchanged.
            this.cipher.init(true, p.getParameters());
        }
    }

    public int getBlockSize() {
        return this.cipher.getBlockSize();
    }

    public int processBlock(final byte[] in, final int inOff, final byte[] out,
            final int outOff) throws ChannelException,
            IllegalStateException {

        final byte[] counter = this.counter;
        final byte[] keystream = this.keystream;

        final int blocksize = keystream.length;

        this.cipher.processBlock(counter, 0, keystream, 0);

        // now xor the keystream with the plaintext producing the cipher text
        for (int i = 0; i < blocksize; i++) {
            out[outOff + i] = (byte) (keystream[i]
                    ^ in[inOff + i]);
        }

        // Big-endian increment: a block ending 0x00 0xFF becomes 0x01 0x00, and a counter of all
        // 0xFF wraps to zero.
        boolean carry = true;
        for (int i = counter.length - 1; i >= 0; i--) {
            final int sum = (counter[i] & 0xFF) + (carry ? 1 : 0);
            carry = sum > 0xFF ? true : false;
            counter[i] = (byte) sum;
        }

        return counter.length;
    }

    public void reset() {
        System.arraycopy(this.iv, 0, this.counter, 0, this.counter.length);
        this.cipher.reset();
    }

}
