package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class OctetString
    extends AbstractNode

{
    /**
     * Stored as passed and handed out by getOctets without copying, so a change made through
     * either reference is seen by this object.
     */
    byte[]  value;

    /**
     * Returns OctetString and null as given, unwraps a tagged object, and joins the elements of a
     * Asn1Sequence into a constructed string; anything else throws.
     */
    static public OctetString getInstance(
        Object  obj)
    {
        if (obj == null || obj instanceof OctetString)
        {
            return (OctetString)obj;
        }

        if (obj instanceof TaggedObject)
        {
            // Recurses on the wrapped object, so nested tags are unwrapped until a non-tagged
            // object is reached.
            return getInstance(((TaggedObject)obj).getObject());
        }

        if (obj instanceof Asn1Sequence)
        {
            // Elements are collected as they are, without type checks, and become the parts of a
            // constructed string.
            Vector strings = new Vector();
            for (Enumeration e = ((Asn1Sequence)obj).getObjects(); e.hasMoreElements();)
            {
                strings.addElement(e.nextElement());
            }
            return new ConstructedOctetString(strings);
        }

        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /**
     * Base constructor.
     *
     * @param string the octets making up the octet string.
     */
    public OctetString(
        byte[]  string)
    {
        this.value = string;
    }

    public byte[] getOctets()
    {
        return value;
    }

    public int hashCode()
    {
        byte[] b = this.getOctets();

        int value = 0;

        for (int i = 0; i != b.length; i++)
        {
            // Each byte is shifted left by its position mod 4 and XORed in. Example: bytes 01 02
            // give 1 ^ (2<<1) = 5.
            value ^= (b[i] & 0xff) << (i % 4);
        }

        return value;
    }

    boolean asn1Equals(
        Asn1Primitive ASN)
    {
        if (!(ASN instanceof OctetString))
        {
            return false;
        }

        OctetString o = (OctetString)ASN;

        byte[] a1 = o.value;
        byte[] a2 = this.value;

        // Arrays of different lengths are unequal without any comparison of their contents.
        if (a1.length != a2.length)
        {
            return false;
        }

        for (int j = 0; j != a1.length; j++)
        {
            if (a1[j] != a2[j])
            {
                return false;
            }
        }

        return true;
    }

    abstract void encode(
        Asn1OutputStream  out)
        throws IOException;

    public String toString()
    {
        return "#" + new String(HexCodec.encode(value));
    }
}
