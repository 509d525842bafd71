package unnamed;

import java.io.IOException;

/**
 * a BER encoder.
 */
public class BEREncoder extends BaseEncoder {

  /**
   * Null is encoded as a null value; other objects must be primitives or give one through
   * toAsn1Object, or an IOException is thrown.
   */
  public void encodeObject(Object obj) throws IOException {
    if (obj == null)
      writeNull();
    else if (obj instanceof Asn1Primitive)
      ((Asn1Primitive)obj).encode(this);
    else if (obj instanceof Encodable)
      ((Encodable)obj).toAsn1Object().encode(this);
    else
      throw new IOException("object not BEREncodable");
  }

}
