/*
 * Writes a context-specific ASN.1 tagged object, either wrapping the inner encoding under a new
 * tag (explicit) or overwriting the first identifier byte of that encoding (implicit).
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ASN.1 TaggedObject - in ASN.1 notation this is any object
 * preceded by a [n] where n is some number.
 */
public class ContextTaggedObject
	extends TaggedObject
{
	public ContextTaggedObject(
		int tagNo,
		Encodable obj)
	{
		super(tagNo, obj);
	}

	public ContextTaggedObject(
		boolean   isExplicit,
		int       tagNo,
		Encodable obj)
	{
		super(isExplicit, tagNo, obj);
	}

	public ContextTaggedObject(
		int tagNo)
	{
		super(false, tagNo, new DerSequence());
	}

	void encode(
		Asn1OutputStream out)
		throws IOException
	{
		if (!empty)
		{
			// The inner object is encoded into a buffer first so that its bytes can be wrapped or
			// retagged.
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			Asn1OutputStream aOut = new Asn1OutputStream(bOut);
			aOut.writeObject(obj);
			aOut.close();

			byte[]  bytes = bOut.toByteArray();
			if (explicit)
			{
				out.writeEncoded(0x80 | 0x20 | tagNo, bytes);
			}
			else
			{
				// Implicit tagging keeps the inner encoding's constructed bit: 0xa0 marks a
				// constructed context tag, 0x80 a primitive one.
				if ((bytes[0] & 0x20) != 0)
				{
					bytes[0] = (byte)(0xa0 | tagNo);
				}
				else
				{
					bytes[0] = (byte)(0x80 | tagNo);
				}
				out.write(bytes);
			}
		}
		else
		{
			// An empty object becomes a constructed context tag with zero-length contents.
			out.writeEncoded(0x80 | 0x20 | tagNo, new byte[0]);
		}
		
	}
}
