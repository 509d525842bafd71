/*
 * Writes objects to the ASN.1 output stream: null as NULL, primitives encode themselves, Encodable
 * objects through getAsn1Object(), and any other object raises IOException.
 */
package unnamed;

import java.io.IOException;

/**
 * a BER encoder.
 */
public class BEREncoder extends Asn1OutputStream {

  public BEREncoder(java.io.OutputStream os) {
    super(os);
  }

  public void writeObject(Object obj) throws IOException {
    if (obj == null)
      writeNull();
    else if (obj instanceof Asn1Primitive)
      ((Asn1Primitive)obj).encode(this);
    else if (obj instanceof Encodable)
      ((Encodable)obj).getAsn1Object().encode(this);
    else
      throw new IOException("object not BEREncodable");
  }

}
