package unnamed;

import java.io.IOException;

public class ByteWriter2 extends AbstractWriter {
	public static final ByteWriter2 INSTANCE = new ByteWriter2();

	/**
	 * ASN.1 and BER encoders receive the byte 5; other encoders get the default encoding.
	 */
	void encode(final Asn1OutputStream encoder) throws IOException {
		if (encoder instanceof BerOutputStream 
				|| encoder instanceof BEREncoder) {
			encoder.write(5);
		} else {
			super.encode(encoder);
		}
	}
}
