/*
 * Parses the to-be-signed part of an X.509 certificate from an ASN.1 sequence into its fields, and
 * keeps the sequence so it can be encoded again. getInstance accepts an existing instance or a
 * sequence and rejects anything else. The version is optional: without it, every later index
 * shifts down by one and version defaults to 0.
 */
package unnamed;

public class TbsStructure
    extends Asn1Object
    implements AttributeOids
{
	Asn1Sequence sequence;

	IntegerValue version;
	IntegerValue serialNumber;
	AlgorithmIdentifier signature;
	DistinguishedName issuer;
	Asn1Time validityStart;
	Asn1Time validityEnd;
	DistinguishedName subject;
	PublicKeyInfo subjectPublicKeyInfo;
	Asn1BitString    issuerUniqueId;
	Asn1BitString    subjectUniqueId;
	ExtensionSet   extensions;

	public static TbsStructure getInstance(
		Object  obj)
	{
		if (obj instanceof TbsStructure)
		{
			return (TbsStructure)obj;
		}
		else if (obj instanceof Asn1Sequence)
		{
			return new TbsStructure((Asn1Sequence)obj);
		}

		throw new IllegalArgumentException("unknown object in factory");
	}

	public TbsStructure(
		Asn1Sequence  seq)
	{
		sequence = seq;

		int     seqStart = 0;

		// A context-tagged first element is the explicit version. Otherwise the sequence starts at
		// the serial number, and seqStart -1 moves every later index back by one.
		if (seq.getObjectAt(0) instanceof ContextTaggedObject)
		{
			this.version = IntegerValue.getInstance(seq.getObjectAt(0));
		}
		else
		{
			seqStart = -1;          // field 0 is missing!
			this.version = new IntegerValue(0);
		}

		this.serialNumber = IntegerValue.getInstance(seq.getObjectAt(seqStart + 1));

		this.signature = AlgorithmIdentifier.getInstance(seq.getObjectAt(seqStart + 2));
		this.issuer = DistinguishedName.getInstance(seq.getObjectAt(seqStart + 3));

		//
		// before and after dates
		//
		Asn1Sequence  dates = (Asn1Sequence)seq.getObjectAt(seqStart + 4);

		// The validity sequence holds the start time first, then the end time.
		this.validityStart = Asn1Time.getInstance(dates.getObjectAt(0));
		this.validityEnd = Asn1Time.getInstance(dates.getObjectAt(1));

		this.subject = DistinguishedName.getInstance(seq.getObjectAt(seqStart + 5));

		//
		// public key info.
		//
		this.subjectPublicKeyInfo = PublicKeyInfo.getInstance(seq.getObjectAt(seqStart + 6));

		// extras counts the elements after the public key info. With the version present and 10
		// elements, seqStart is 0, extras starts at 10-6-1=3, and indexes 9, 8 and 7 are read last
		// to first.
		for (int extras = seq.size() - (seqStart + 6) - 1; extras > 0; extras--)
		{
			TaggedObject extra = (ContextTaggedObject)seq.getObjectAt(seqStart + 6 + extras);

			// Unknown tag numbers are skipped, and an element that is not context-tagged fails the
			// cast.
			switch (extra.getTagNo())
			{
			case 1:
				this.issuerUniqueId = Asn1BitString.getInstance(extra, false);
				break;
			case 2:
				this.subjectUniqueId = Asn1BitString.getInstance(extra, false);
				break;
			case 3:
				this.extensions = ExtensionSet.getInstance(extra);
			}
		}
	}

	public int getVersionNumber()
	{
		// The stored version is zero-based, so a stored 2 reports 3, and a missing version reports
		// 1.
		return version.getValue().intValue() + 1;
	}

	public DistinguishedName getIssuer()
	{
		return issuer;
	}

	public Asn1Time getValidityStart()
	{
		return validityStart;
	}

	public Asn1Time getValidityEnd()
	{
		return validityEnd;
	}

	public DistinguishedName getSubject()
	{
		return subject;
	}

	public PublicKeyInfo getSubjectPublicKeyInfo()
	{
		return subjectPublicKeyInfo;
	}

	public Asn1Primitive createAsn1Object()
	{
		return sequence;
	}
}
