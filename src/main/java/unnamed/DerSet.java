/*
 * Builds an ASN.1 set from a vector of elements and writes it as a constructed set. Each element
 * is encoded into a buffer first, then the whole buffer goes out as one value.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class DerSet
    extends ElementSet
{
    public DerSet() {}

    public DerSet(
        Asn1EncodableVector  s)
    {
        this(s,true);
    }

    DerSet(
        Asn1EncodableVector  s, boolean mutable)
    {
        int i;
        for (i = 0; i != s.size(); i++)
        {
            addElement(s.get(i));
        }
        // Elements are sorted only on the mutable path; passing false keeps the vector's order.
        if (mutable) sort();
    }

    void encode(
        Asn1OutputStream  out)
        throws IOException
    {
        // writeEncoded takes the complete content bytes, so every element must be encoded before
        // the outer write.
        ByteArrayOutputStream   bOut = new ByteArrayOutputStream();
        Asn1OutputStream            dOut = new Asn1OutputStream(bOut);
        Enumeration             e = getElements();

        while (e.hasMoreElements())
        {
            dOut.writeObject(e.nextElement());
        }

        dOut.close();

        // tag 0x31: constructed set
        out.writeEncoded(49, bOut.toByteArray());
    }
}
