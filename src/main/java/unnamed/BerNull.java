/*
 * Writes the single byte 5 for either BER encoder type; any other encoder gets the superclass
 * encoding.
 */
package unnamed;

import java.io.IOException;

public class BerNull extends DerNull {
	public static final BerNull INSTANCE = new BerNull();

	void encode(final Asn1OutputStream encoder) throws IOException {
		if (encoder instanceof BerOutputStream 
				|| encoder instanceof BEREncoder) {
			encoder.write(5);
		} else {
			super.encode(encoder);
		}
	}
}
