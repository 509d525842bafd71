package unnamed;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Base of the concrete ASN.1 values: equality goes through asn1Equals, and parse decodes DER
 * bytes into the value types.
 */
public abstract class AbstractNode extends Asn1Primitive {

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Encodable)) {
            return false;
        }
        Asn1Primitive other = ((Encodable) o).getAsn1Object();
        // The identity check covers a wrapper whose getAsn1Object returns this node.
        return other == this || asn1Equals(other);
    }

    abstract boolean asn1Equals(Asn1Primitive o);

    /**
     * Decodes one DER object; trailing bytes are ignored.
     */
    public static Asn1Primitive parse(byte[] data) throws IOException {
        Asn1Primitive obj = readObject(new ByteArrayInputStream(data));
        if (obj == null) {
            throw new EOFException("no ASN.1 object");
        }
        return obj;
    }

    /**
     * Reads the next object, or returns null at the end of the stream.
     */
    static Asn1Primitive readObject(InputStream in) throws IOException {
        int tag = in.read();
        if (tag < 0) {
            return null;
        }
        int length = readLength(in);
        // The buffer is sized from the declared length before any contents are read.
        byte[] bytes = new byte[length];
        LimitedInputStream contents = new LimitedInputStream(in, length);
        int off = 0;
        // A read may return fewer bytes than asked, so reading repeats until the buffer is full.
        while (off < length) {
            off += contents.read(bytes, off, length - off);
        }
        return build(tag, bytes);
    }

    private static int readLength(InputStream in) throws IOException {
        int length = in.read();
        if (length < 0) {
            throw new EOFException("EOF found when length expected");
        }
        // 0x80 is the indefinite-length form, which DER never uses.
        if (length == 0x80) {
            throw new IOException("indefinite length not supported");
        }
        // Long form: the low 7 bits count the length bytes that follow, big-endian. For example,
        // 0x82 0x01 0x00 gives 256.
        if (length > 127) {
            int size = length & 0x7f;
            if (size > 4) {
                throw new IOException("DER length more than 4 bytes");
            }
            length = 0;
            for (int i = 0; i < size; i++) {
                int next = in.read();
                if (next < 0) {
                    throw new EOFException("EOF found reading length");
                }
                length = (length << 8) + next;
            }
            // A fourth byte with its top bit set overflows int into a negative value.
            if (length < 0) {
                throw new IOException("corrupted stream - negative length found");
            }
        }
        return length;
    }

    /**
     * Decodes consecutive objects until the contents run out; empty contents give an empty Vector.
     */
    private static Vector readAll(byte[] bytes) throws IOException {
        Vector v = new Vector();
        InputStream in = new ByteArrayInputStream(bytes);
        Asn1Primitive obj;
        while ((obj = readObject(in)) != null) {
            v.addElement(obj);
        }
        return v;
    }

    private static Asn1Primitive build(int tag, byte[] bytes) throws IOException {
        // Context-specific class (top bits 10). The tag number is the low five bits: 0xA3 is
        // constructed tag 3, 0x83 primitive tag 3.
        if ((tag & 0x80) != 0 && (tag & 0x40) == 0) {
            int tagNo = tag & 0x1f;
            // Primitive contents are kept raw as an octet string (implicit tagging).
            if ((tag & 0x20) == 0) {
                return new ContextTaggedObject(false, tagNo, new ConstructedOctetString(bytes));
            }
            Vector v = readAll(bytes);
            // Exactly one inner object is taken as an explicit tag. None or several are wrapped in
            // a sequence as an implicit tag.
            if (v.size() == 1) {
                return new ContextTaggedObject(true, tagNo, (Encodable) v.elementAt(0));
            }
            Asn1EncodableVector elements = new Asn1EncodableVector();
            for (int i = 0; i < v.size(); i++) {
                elements.add((Encodable) v.elementAt(i));
            }
            return new ContextTaggedObject(false, tagNo, new DerSequence(elements));
        }
        // Every other tag byte, including application and private classes, is matched whole;
        // unknown ones become a TaggedString keeping the tag.
        switch (tag) {
        case 0x30: {
            Vector v = readAll(bytes);
            DerSequence seq = new DerSequence();
            for (int i = 0; i < v.size(); i++) {
                seq.addObject((Encodable) v.elementAt(i));
            }
            return seq;
        }
        case 0x31: {
            Vector v = readAll(bytes);
            Asn1EncodableVector elements = new Asn1EncodableVector();
            for (int i = 0; i < v.size(); i++) {
                elements.add((Encodable) v.elementAt(i));
            }
            return new DerSet(elements, false);
        }
        // Constructed OCTET STRING: its segments are decoded as objects.
        case 0x24:
            return new ConstructedOctetString(readAll(bytes));
        case 1:
            return new DerBoolean(bytes);
        case 2:
            return new IntegerValue(bytes);
        case 3:
            return new Asn1BitString(bytes);
        case 4:
            return new ConstructedOctetString(bytes);
        case 5:
            return new DerNull();
        case 6:
            return new ObjectIdentifier(bytes);
        case 10:
            return new DerEnumerated(bytes);
        case 12:
            return new TextToken(bytes);
        case 23:
            return new UtcTime(bytes);
        case 24:
            return new GeneralizedTime(bytes);
        default:
            return new TaggedString(tag, bytes);
        }
    }
}
