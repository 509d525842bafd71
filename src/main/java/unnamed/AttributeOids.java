/*
 * Holds shared object identifier constants for directory name attributes, hash and signature
 * algorithms and PKIX access methods, some of them built from others.
 */
package unnamed;

/**
 * Attribute Object Identifier constants.
 */
public interface AttributeOids {
    public ObjectIdentifier commonName = new ObjectIdentifier("2.5.4.3");

    public ObjectIdentifier countryName = new ObjectIdentifier("2.5.4.6");

    public ObjectIdentifier localityName = new ObjectIdentifier("2.5.4.7");

    public ObjectIdentifier stateOrProvinceName = new ObjectIdentifier("2.5.4.8");

    public ObjectIdentifier organizationName = new ObjectIdentifier("2.5.4.10");

    public ObjectIdentifier organizationalUnitName = new ObjectIdentifier("2.5.4.11");

    public ObjectIdentifier sha1 = new ObjectIdentifier("1.3.14.3.2.26");

    public ObjectIdentifier ripemd160 = new ObjectIdentifier("1.3.36.3.2.1");

    public ObjectIdentifier ripemd160WithRsa = new ObjectIdentifier("1.3.36.3.3.1.2");

    public ObjectIdentifier rsa = new ObjectIdentifier("2.5.8.1.1");

    public ObjectIdentifier pkix = new ObjectIdentifier("1.3.6.1.5.5.7");

    /**
     * The PKIX children are made by appending an arc to the parent's string form, so they rely on
     * its toString giving dotted text and must stay below the parent, as interface fields
     * initialize in declaration order; pkixPe becomes 1.3.6.1.5.5.7.1.
     */
    public ObjectIdentifier pkixPe = new ObjectIdentifier(pkix + ".1");

    public ObjectIdentifier pkixAd = new ObjectIdentifier(pkix + ".48");

    public ObjectIdentifier caIssuersMethod = new ObjectIdentifier(pkixAd + ".2");

    public ObjectIdentifier ocspMethod = new ObjectIdentifier(pkixAd + ".1");

    /**
     * These two are aliases for the very same objects declared above, not new identifiers.
     */
    public ObjectIdentifier ocsp = ocspMethod;

    public ObjectIdentifier caIssuers = caIssuersMethod;
}
