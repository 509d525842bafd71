package unnamed;

/**
 * No members of its own; everything comes from DerEncodableVector.
 */
public class Asn1EncodableVector extends DerEncodableVector
{
}
