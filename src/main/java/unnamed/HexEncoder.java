package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each byte as two lower-case hex digits.
 */
public class HexEncoder implements StreamProcessor {
    private static final byte[] DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public int processToStream(byte[] in, int inOff, int len, OutputStream out) throws IOException {
        for (int i = inOff; i < inOff + len; i++) {
            // The high nibble comes first, so 0xA5 is written as 'a' then '5'. Masking with 15
            // removes the sign extension of negative bytes.
            out.write(DIGITS[(in[i] >> 4) & 15]);
            out.write(DIGITS[in[i] & 15]);
        }
        // This counts the characters written, two per input byte.
        return len * 2;
    }
}
