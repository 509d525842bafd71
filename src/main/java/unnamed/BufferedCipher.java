package unnamed;

/**
 * Cipher interface: initialised with parameters, fed with bytes and finished into an output buffer.
 * 
 */
public interface BufferedCipher {

    /**
     * Initialize parameters.
     *
     * @param params Params data
     * @throws IllegalArgumentException If init-params are invalid
     */
    void init(Params params) throws IllegalArgumentException;

    /**
     * Return the cipher block size.
     *
     * @return Block size
     */
    int getBlockSize();

    /**
     * Process a range of input bytes.
     *
     * @param input Byte data input
     * @param offset Input data offset
     * @param length Data block length
     * @throws ChannelException on error
     * @throws IllegalStateException on error
     */
    void processBytes(byte[] input, int offset, int length) throws ChannelException, IllegalStateException;

    /**
     * Complete the operation, writing the output to the given buffer.
     *
     * @param out Output buffer
     * @param offset Offset for writing output data
     * @return int result
     * @throws ChannelException on error
     * @throws IllegalStateException on error
     */
    int doFinal(byte[] out, int offset) throws ChannelException, IllegalStateException;
}
