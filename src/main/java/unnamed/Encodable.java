package unnamed;

/**
 * Anything that can give its ASN.1 primitive form for encoding.
 */
public interface Encodable {
    /**
     * Gives the ASN.1 primitive form of this object, the form that is encoded.
     */
    Asn1Primitive getAsn1Object();
}
