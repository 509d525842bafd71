package unnamed;

/**
 * Stores a key together with a boolean flag. Both take part in equality;
 * the flag also decides whether the key's hash code is used as is or
 * inverted.
 */
public class FlaggedKey
{
  boolean inverted;

  OctetString key;

  public FlaggedKey( DerBoolean flag, OctetString keyString )
  {
    inverted = flag.isTrue();
    key = keyString;
  }

  public FlaggedKey( boolean inverted, OctetString key )
  {
    this.inverted = inverted;
    this.key = key;
  }

  public boolean getInverted()
  {
    return inverted;
  }

  public OctetString getKey()
  {
    return key;
  }

  public int hashCode()
  {
    // Equal keys with opposite flags get bitwise-complement hash codes, which keeps hashCode
    // consistent with equals because the flag takes part in both.
    return getInverted() ? getKey().hashCode() : ~getKey().hashCode();
  }

  public boolean equals( Object obj )
  {
    if( !(obj instanceof FlaggedKey) )
      return false;

    FlaggedKey key = (FlaggedKey)obj;

    // Both the key and the flag must match; a key compared with a non-FlaggedKey is never equal.
    return key.getKey().equals( getKey() ) && key.getInverted() == getInverted();
  }
}
