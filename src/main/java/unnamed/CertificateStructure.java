/*
 * Wraps a three-element certificate sequence, parsing its to-be-signed part, signature algorithm
 * and signature bit string up front. Version, issuer, subject and validity queries are answered by
 * delegating to the parsed to-be-signed structure. The original sequence is kept and returned as
 * the primitive form, so encoding reproduces the input instead of rebuilding it from the parsed
 * fields.
 */
package unnamed;

public class CertificateStructure
    extends Asn1Object
    implements AttributeOids
{
    Asn1Sequence          sequence;

    TbsStructure          tbsCertificate;
    AlgorithmIdentifier   signatureAlgorithm;
    Asn1BitString            signature;
    
    /**
     * Returns an existing instance unchanged and wraps a raw sequence; any other argument,
     * including null, fails the instanceof tests and throws IllegalArgumentException.
     */
    public static CertificateStructure getInstance(
        Object  obj)
    {
        if (obj instanceof CertificateStructure)
        {
            return (CertificateStructure)obj;
        }
        else if (obj instanceof Asn1Sequence)
        {
            return new CertificateStructure((Asn1Sequence)obj);
        }
        
        throw new IllegalArgumentException("unknown object in factory");
    }

    public CertificateStructure(
        Asn1Sequence  seq)
    {
        this.sequence = seq;

        // Any size other than three is rejected before parsing, so a constructed object has all
        // three parts set.
        if (seq.size() == 3)
        {
            this.tbsCertificate = TbsStructure.getInstance(seq.getObjectAt(0));
            this.signatureAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
            this.signature = Asn1BitString.getInstance(seq.getObjectAt(2));
        }
        else
        {
            throw new IllegalArgumentException("sequence wrong size for a certificate");
        }
    }

    public TbsStructure getTbsCertificate()
    {
        return tbsCertificate;
    }

    public int getVersionNumber()
    {
        return tbsCertificate.getVersionNumber();
    }

    public Asn1Time getStartDate()
    {
        return tbsCertificate.getValidityStart();
    }

    public DistinguishedName getIssuer()
    {
        return tbsCertificate.getIssuer();
    }

    public DistinguishedName getSubject()
    {
        return tbsCertificate.getSubject();
    }

    public Asn1Time getEndDate()
    {
        return tbsCertificate.getValidityEnd();
    }
    
    public AlgorithmIdentifier getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }
    
    public Asn1Primitive createAsn1Object()
    {
        return sequence;
    }
}
