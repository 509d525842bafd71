package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Set whose elements are encoded into a buffer first, so the total length is known before the tag
 * is written.
 */
public class EncodedSequence
    extends ElementSet
{
    public EncodedSequence() {}

    public EncodedSequence(
        ElementVector  s)
    {
        this(s,true);
    }

    EncodedSequence(
        ElementVector  s, boolean mutable)
    {
        int i;
        for (i = 0; i != s.size(); i++)
        {
            addElement(s.get(i));
        }
        // The flag only controls sorting, so passing false keeps the input order.
        if (mutable) sort();
    }

    void writeEncoded(
        EncodingOutputStream  out)
        throws IOException
    {
        ByteArrayOutputStream   bOut = new ByteArrayOutputStream();
        EncodingOutputStream            dOut = new EncodingOutputStream(bOut);
        Enumeration             e = getElements();

        while (e.hasMoreElements())
        {
            dOut.writeObject(e.nextElement());
        }

        dOut.close();

        // tag 0x31: constructed set
        out.writeTagged(49, bOut.toByteArray());
    }
}
