package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HexCodec
{
    private static final StreamProcessor encoder = new HexEncoder();

    /**
     * encode the input data producing a Hex output stream.
     */
    public static byte[] encode(
        byte[]  data)
    {
        // Encodes the whole array; a null array fails on data.length.
        return encodeRange(data, 0, data.length);
    }

    public static byte[] encodeRange(
        byte[]  data,
        int     off,
        int     length)
    {
         // Output is gathered in memory. An IOException from the encoder is rethrown as a
         // RuntimeException, so callers need not handle a checked exception.
         ByteArrayOutputStream  bOut = new ByteArrayOutputStream();

         try
         {
             encoder.processToStream(data, off, length, bOut);
         }
         catch (IOException e)
         {
             throw new RuntimeException("exception encoding Hex string: " + e);
         }

         return bOut.toByteArray();
    }
}
