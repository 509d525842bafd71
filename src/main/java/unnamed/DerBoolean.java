/*
 * Represents an ASN.1 BOOLEAN holding its raw content byte: built from a Java boolean, from the
 * first octet of an octet string, or by unwrapping tagged objects, and written as tag 1 with a
 * single content byte. Any nonzero byte counts as true.
 */
package unnamed;

import java.io.IOException;

public class DerBoolean extends AbstractNode
{

    public static DerBoolean getInstance(Object obj)
    {
        if(obj == null || (obj instanceof DerBoolean))
            return (DerBoolean)obj;
        if(obj instanceof OctetString)
            return new DerBoolean(((OctetString)obj).getOctets());
        if(obj instanceof TaggedObject)
            return getInstance(((TaggedObject)obj).getObject());
        else
            throw new IllegalArgumentException((new StringBuffer("illegal object in getInstance: ")).append(obj.getClass().getName()).toString());
    }

    public DerBoolean(byte value[])
    {
        // Only the first byte is read; an empty array throws ArrayIndexOutOfBoundsException.
        this.value = value[0];
    }

    public DerBoolean(boolean value)
    {
        // True is stored as 0xFF, the form DER requires, and false as 0.
        this.value = value ? (byte)-1 : (byte)0;
    }

    public boolean isTrue()
    {
        return value != 0;
    }

    void encode(Asn1OutputStream out)
        throws IOException
    {
        byte b[] = new byte[1];
        b[0] = value;
        out.writeEncoded(1, b);
    }

    protected boolean asn1Equals(Asn1Primitive o)
    {
        if(o == null || !(o instanceof DerBoolean))
            return false;
        else
            return value == ((DerBoolean)o).value;
    }

    public int hashCode()
    {
        return value;
    }

    public String toString()
    {
        return value == 0 ? "FALSE" : "TRUE";
    }

    byte value;
    public static final DerBoolean FALSE = new DerBoolean(false);
    public static final DerBoolean TRUE = new DerBoolean(true);

}
