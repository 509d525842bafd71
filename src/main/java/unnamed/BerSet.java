package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public class BerSet
    extends DerSet
{

    /**
     * create an empty set
     */
    public BerSet()
    {
    }

    BerSet(Asn1EncodableVector tagged, boolean isExplicit)
    {
        super(tagged, isExplicit);
    }

    /*
     * Writes the set with indefinite length for these two stream types,
     * otherwise leaves the encoding to the superclass.
     */
    void encode(
        Asn1OutputStream out) 
        throws IOException
    {
        // Only these two stream types get the indefinite-length form; every other stream uses the
        // superclass encoding.
        if (out instanceof BerOutputStream || out instanceof BEREncoder)
        {
            // 0x31 is the constructed SET tag, and 0x80 is the indefinite-length marker.
            out.write(0x31);
            out.write(0x80);

            //
            // write out the encoded objects
            //
            Enumeration     e = getElements();
            while (e.hasMoreElements())
            {
                out.writeObject(e.nextElement());
            }
    
            // Two zero bytes form the end-of-contents marker that closes the indefinite length.
            out.write(0x00);
            out.write(0x00);
        }
        else
        {
            super.encode(out);
        }
    }
}
