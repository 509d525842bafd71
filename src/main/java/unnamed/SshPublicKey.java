package unnamed;

public class SshPublicKey {

  protected String name;
  protected int keyType;
  protected byte[] keyData;

  /**
   * Constructs a new public key.
   *
   * @param name Name of the public key
   * @param keyData Actual key data to load
   * @exception SshException on invalid data
   */
  public SshPublicKey(String name, byte[] keyData) throws SshException {
    this(name, 0, keyData);
  }

  /**
   * Constructs a new public key.
   *
   * @param name Name of the public key
   * @param kType Type of key stored
   * @param keyData Actual key data to load
   * @exception SshException on invalid data
   */
  public SshPublicKey(String name, int kType, byte[] keyData) throws SshException {
    this.name = name;
    // With type 0 the type is read from byte 8 of the data, so shorter data throws
    // ArrayIndexOutOfBoundsException rather than SshException.
    if(kType == 0) {

      // Byte 8 is taken as the first letter after "ssh-", making 'd' type 1 (ssh-dss) and 'r' type
      // 2 (ssh-rsa).
      if(keyData[8] == 'd')
        keyType = 1;
      else if(keyData[8] == 'r')
        keyType = 2;
      else
        throw new SshException("invalid key type");
      
    } else
      keyType = kType;
    
    this.keyData = keyData;
  }

  public String toString() {
    String keyTypeName = getTypeName();

    // Keys of unknown type print their name only, with no fingerprint.
    if (keyTypeName.equals("UNKNOWN"))
      return getName();

    StringBuffer ret = new StringBuffer();
    ret.append(getName());
    ret.append(' ');
    ret.append(keyTypeName);
    ret.append(' ');
    ret.append(getFingerprint());

    return ret.toString();
  }

  /**
   * Get the raw key data of this public key.
   *
   * @return The key data.
   */
  public byte[] getKeyData() {
    return keyData;
  }
  
  /**
   * Get the name of this public key.
   *
   * @return The name.
   */
  public String getName() {
    return name;
  }
  
  /**
   * Get the type of this public key (RSA or DSA).
   *
   * @return The type.
   */
  public String getTypeName() {
    if(keyType == 1)
      return "ssh-dss";
    else if(keyType == 2)
      return "ssh-rsa";
    else
      return "UNKNOWN";
  }
  
  /**
   * Get the fingerprint of this key.
   *
   * @return The fingerprint.
   */
  public String getFingerprint() {
    return ByteCodec.encode(ByteCodec.hash(keyData, 0, keyData.length));
  }

  boolean matchesHost(String host)
  {
    return matchesHostList(host);
  }
  
  /**
   * name is a comma separated list; host must equal one entry in full, ignoring case. For example
   * "a.com,B.org" matches "b.org" but not "a.co".
   */
  private boolean matchesHostList(String host)
  {
    String nameList = name;

    int idx = 0;
    int inLen = nameList.length();
    int hostLen = host.length();

    while(idx < inLen) {
      int nextIdx = nameList.indexOf(',', idx);

      if(nextIdx == -1) {
        // The last entry matches only if its length equals the host length, so a prefix does not
        // match.
        if(hostLen != inLen - idx)
          return false;

        return nameList.regionMatches(true, idx, host, 0, hostLen);

      } else {

        if(hostLen == nextIdx - idx) {
          if(nameList.regionMatches(true, idx, host, 0, hostLen))
            return true;
        }

        idx = nextIdx + 1;
      }
    }
    return false;
  }
    
}
