/*
 * Holds text decoded from bytes and encodes it back under tag 12. Equality and hashing use the
 * decoded string, so two tokens with the same text are equal.
 */
package unnamed;

import java.io.IOException;

public class TextToken extends AbstractNode implements NamedValue {
	String value;

	TextToken(byte[] bytes) {
		this.value = ByteCodec.decode(bytes);
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return value;
	}

	public int hashCode() {
		return getValue().hashCode();
	}

	boolean asn1Equals(final Asn1Primitive other) {
		if (!(other instanceof TextToken)) {
			return false;
		}
		final TextToken that = (TextToken) other;
		return getValue().equals(that.getValue());
	}

	void encode(final Asn1OutputStream encoder) throws IOException {
		encoder.writeEncoded(12, ByteCodec.encode(value));
	}
}
