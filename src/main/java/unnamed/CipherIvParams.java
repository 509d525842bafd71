package unnamed;

/**
 * a basic parameters object to wrap initalization vector bytes.
 */
public class CipherIvParams
    implements Params
{
    private byte[]  bytes;
    private Params  parameters;

    /**
     * base constructor.
     * 
     * @param parameters parameters object.
     * @param bytes value for the IV
     */
    public CipherIvParams(
        Params  parameters,
        byte[]  bytes)
    {
        // Copies the whole array; a null array throws here.
        this(parameters, bytes, 0, bytes.length);
    }

    /**
     * basic constructor creating a new parameters object from a
     * relevant byte array.
     * 
     * @param parameters a parameters object to initialise any Ciphers the IV may be used with.
     * @param bytes an array containing the IV.
     * @param offset start offset for IV bytes.
     * @param len length of IV bytes.
     */
    public CipherIvParams(
        Params  parameters,
        byte[]  bytes,
        int offset,
        int len)
    {
        // Keeps a private copy of the given range; arraycopy throws if offset and len run past the
        // array. getBytes returns this copy itself, not a new one.
        this.bytes = new byte[len];
        this.parameters = parameters;
        
        System.arraycopy(bytes, offset, this.bytes, 0, len);
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public Params getParameters()
    {
        return parameters;
    }
}
