package unnamed;

/**
 * A wrapper class that allows block ciphers to be used to process data in
 * a piecemeal fashion. The BufferedBlockCipher outputs a block only when the
 * buffer is full and more data is being added, or on a doFinal.
 */
public class BufferedBlockCipher extends CipherBase {

    /**
     * Applied in doFinal only. It defaults to PKCS7 when no padding is given.
     */
    PaddingMode padding;

    /**
     * Create a buffered block cipher with the default padding.
     */
    public BufferedBlockCipher(
            BlockCipherEngine cipher) {
        this.cipher = cipher;
        this.padding = new Pkcs7Padding();
        buffer = new byte[cipher.getBlockSize()];
        bufOff = 0;
    }

    /**
     * Create a buffered block cipher with the given padding.
     *
     * @param cipher the underlying block cipher this buffering object wraps.
     * @param padding the padding type.
     */
    public BufferedBlockCipher(BlockCipherEngine cipher,
                               PaddingMode padding) {
        this.cipher = cipher;
        this.padding = padding;
        buffer = new byte[cipher.getBlockSize()];
        bufOff = 0;
    }

    /**
     * initialise the cipher.
     *
     * @param forEncryption if true the cipher is initialised for
     *  encryption, if false for decryption.
     * @param params the key and other data required by the cipher.
     * @exception IllegalArgumentException if the params argument is
     * inappropriate.
     */
    public void init(
            boolean forEncryption,
            Params params)
            throws IllegalArgumentException {
        encrypting = forEncryption;

        // Reset comes first, so buffer state from a previous use does not mix with the new
        // parameters.
        reset();

        // A random source is split off for the padding. The cipher sees only the wrapped
        // parameters.
        if (params instanceof ParamsWithRandom) {
            ParamsWithRandom p = (ParamsWithRandom) params;

            padding.init(p.getRandom());
            this.cipher.init(forEncryption, p.getParameters());
        } else {
            padding.init(null);
            this.cipher.init(forEncryption, params);
        }
    }

    /**
     * return the size of the output buffer required for an update
     * an input of len bytes.
     *
     * @param len the length of the input.
     * @return the space required to accommodate a call to update
     *  with len bytes of input.
     */
    public int getUpdateOutputSize(
            int len) {
        int total = len + bufOff;
        // A full buffer is held back, not output. With 16-byte blocks, bufOff 5 and len 27 give
        // total 32 and 16 bytes out. Len 30 gives total 35 and 32 bytes out.
        int leftOver = total % buffer.length;

        if (leftOver == 0) {
            return total - buffer.length;
        }

        return total - leftOver;
    }

    /**
     * return the size of the output buffer required for an update plus a
     * doFinal with an input of len bytes.
     *
     * @param len the length of the input.
     * @return the space required to accommodate a call to update and doFinal
     *  with len bytes of input.
     */
    public int getOutputSize(
            int len) {
        int total = len + bufOff;
        int leftOver = total % buffer.length;

        if (leftOver == 0) {
            // Encrypting aligned input adds a whole padding block, so total 32 becomes 48. For
            // decryption this is an upper bound, as padding is stripped later.
            if (encrypting) {
                return total + buffer.length;
            }

            return total;
        }

        return total - leftOver + buffer.length;
    }

    /**
     * process an array of bytes, producing output blocks if neccessary.
     *
     * @param in the input byte array.
     * @param inOff the offset at which the input data starts.
     * @param len the number of bytes to be copied out of the input array.
     * @param out the space for any output that might be produced.
     * @param outOff the offset from which the output will be copied.
     * @return the number of output bytes copied to out.
     * @exception ChannelException if there isn't enough space in out.
     * @exception IllegalStateException if the cipher isn't initialised.
     */
    public int processBytes(
            byte[] in,
            int inOff,
            int len,
            byte[] out,
            int outOff)
            throws ChannelException, IllegalStateException {
        if (len < 0) {
            throw new IllegalArgumentException(
                    "Can't have a negative input length!");
        }

        int blockSize = getBlockSize();
        int length = getUpdateOutputSize(len);

        if (length > 0) {
            // Output space is checked before any input is buffered, so a short out array leaves
            // the state unchanged.
            if ((outOff + length) > out.length) {
                throw new ChannelException("output buffer too short");
            }
        }

        int resultLen = 0;
        int gapLen = buffer.length - bufOff;

        // Strict comparisons keep the last full block buffered until more data arrives or doFinal
        // runs, which decryption needs to find the padding. With 16-byte blocks, bufOff 10 and len
        // 40 emit 48 bytes and leave 2 buffered.
        if (len > gapLen) {
            System.arraycopy(
                    in,
                    inOff,
                    buffer,
                    bufOff,
                    gapLen);

            resultLen += cipher.processBlock(buffer, 0, out, outOff);

            bufOff = 0;
            len -= gapLen;
            inOff += gapLen;

            while (len > buffer.length) {
                resultLen += cipher.processBlock(in, inOff, out,
                        outOff + resultLen);

                len -= blockSize;
                inOff += blockSize;
            }
        }

        System.arraycopy(in, inOff, buffer, bufOff, len);

        bufOff += len;

        return resultLen;
    }

    /**
     * Process the last block in the buffer.
     *
     * @param out the array the block currently being held is copied into.
     * @param outOff the offset at which the copying starts.
     * @return the number of output bytes copied to out.
     * @exception ChannelException if there is insufficient space in out for
     * the output, or the input is not block size aligned and should be.
     * @exception IllegalStateException if the underlying cipher is not
     * initialised.
     * @exception InvalidCipherTextException if padding is expected and not found.
     */
    public int doFinal(
            byte[] out,
            int outOff)
            throws ChannelException, IllegalStateException, InvalidCipherTextException {
        int blockSize = cipher.getBlockSize();
        int resultLen = 0;

        if (encrypting) {
            // A full buffer is encrypted as it is, and padding then fills a fresh block, so room
            // for two blocks is required.
            if (bufOff == blockSize) {
                if ((outOff + (2 * blockSize)) > out.length) {
                    reset();

                    throw new ChannelException("output buffer too short");
                }

                resultLen = cipher.processBlock(buffer, 0, out, outOff);
                bufOff = 0;
            }

            padding.addPadding(buffer, bufOff);

            resultLen += cipher.processBlock(buffer, 0, out, outOff
                    + resultLen);

            reset();
        } else {
            if (bufOff == blockSize) {
                // Decrypts in place. removePadding returns the number of pad bytes, which is
                // subtracted before copying.
                resultLen = cipher.processBlock(buffer, 0, buffer, 0);
                bufOff = 0;
            } else {
                reset();

                throw new ChannelException("last block incomplete in decryption");
            }

            try {
                resultLen -= padding.removePadding(buffer);

                System.arraycopy(buffer, 0, out, outOff, resultLen);
            } finally {
                // Runs even when the padding is invalid, so the cipher is ready for new input
                // after a padding error.
                reset();
            }
        }

        return resultLen;
    }

}
