package unnamed;

import java.io.IOException;

/**
 * Computes record MACs.
 * Mode 0 uses the pad based digest construction, every other mode an HMAC.
 */
public final class MacComputer
{
  private long sequence; // written into sequenceBytes

  // used when computing mac
  private byte[] sequenceBytes = new byte[8];

  private Hmac hmac;
  private byte[] macBuffer;

  private Md5Sha1Digest cipher;

  private int mode;

  public byte[] prefix = null;

  protected MacComputer(int type, Md5Sha1Digest cipher, byte[] serverMac,
                        int offset, int length)
  {
    this.mode = type;

    if( mode == 0 )
    {
      prefix = new byte[length];
      this.cipher = cipher;
      macBuffer = new byte[cipher.size()];
      System.arraycopy( serverMac, offset, prefix, 0, length );
    }
    else
    {
      hmac = new Hmac( cipher );
      ByteArrayHolder mackey = new ByteArrayHolder( serverMac, offset, length );
      hmac.init( mackey );
      sequence = 0;
    }
  }

  protected int getMacLength()
  {
    return mode == 0 ? cipher.size() : hmac.getMacSize();
  }

  /**
   * @param type the record type
   * @param ro is the source data to be put into mac
   * @param d receives the mac; its length is the number of bytes written
   */
  protected void computeMac( short type, byte[] ro, int offset, int length,
                             byte[] d )
  {
    if( mode == 0 )
      computeCipherMac( type, ro, offset, length, d );
    else
      computeHmac( type, ro, offset, length, d );
  }

  protected void computeHmac( short type, byte[] ro, int offset, int length, byte[] d )
  {
    try
    {
      // The sequence number goes in first as 8 big-endian bytes and is incremented per record, so
      // both sides must compute MACs in the same order.
      writeLong( sequence++, sequenceBytes, 0 );
      hmac.update( sequenceBytes, 0, sequenceBytes.length );
      ByteCodec.writeUint8( type, sequenceBytes, 0 );
      // The record type goes into the MAC as one byte.
      hmac.update( sequenceBytes, 0, 1 );
      // The buffer is reused for each field; every field overwrites its leading bytes before only
      // those bytes are hashed.
      PrfUtil.writeVersion( sequenceBytes, 0, mode );
      hmac.update( sequenceBytes, 0, 2 );
      ByteCodec.writeShort( length, sequenceBytes, 0 );
      hmac.update( sequenceBytes, 0, 2 );
      hmac.update( ro, offset, length );
      hmac.doFinal( d, 0 );
      // Resetting keeps the key loaded but clears the running state so the next record starts
      // fresh.
      hmac.reset();
    }
    catch( IOException e )
    {
      // An IOException is turned into an unchecked error so callers of computeMac need not declare
      // it.
      throw new IllegalStateException( "Internal error during mac calculation" );
    }
  }

  private void computeCipherMac( short type, byte[] ro, int offset, int length,
                                 byte[] d )
  {
    // inner hash
    cipher.writeBytes( prefix, 0, prefix.length );

    // Algorithm 0 selects the MD5 pads, any other value the SHA pads.
    if( cipher.getAlgorithm() == 0 )
      cipher.writeBytes( TlsConnection.MD5_PAD1, 0, TlsConnection.MD5_PAD1.length );
    else
      cipher.writeBytes( TlsConnection.SHA_PAD1, 0, TlsConnection.SHA_PAD1.length );

    writeLong( sequence++, this.sequenceBytes, 0 );
    cipher.writeBytes( this.sequenceBytes, 0, sequenceBytes.length );
    ByteCodec.writeUint8( type, sequenceBytes, 0 );
    cipher.writeBytes( sequenceBytes, 0, 1 );
    ByteCodec.writeShort( length, sequenceBytes, 0 );
    cipher.writeBytes( sequenceBytes, 0, 2 );
    cipher.writeBytes( ro, offset, length );
    // The inner digest lands in macBuffer and the digest is closed so the outer hash starts from
    // empty state.
    cipher.readBytes( macBuffer, 0 );
    cipher.close();

    // outer hash
    cipher.writeBytes( prefix, 0, prefix.length );

    if( cipher.getAlgorithm() == 0 )
      cipher.writeBytes( TlsConnection.MD5_PAD2, 0, TlsConnection.MD5_PAD2.length );
    else
      cipher.writeBytes( TlsConnection.SHA_PAD2, 0, TlsConnection.SHA_PAD2.length );

    // The outer hash covers prefix, outer pad and the whole inner digest.
    cipher.writeBytes( macBuffer, 0, macBuffer.length );
    cipher.readBytes( macBuffer, 0 );

    // copy the final mac from macBuffer
    System.arraycopy( macBuffer, 0, d, 0, d.length );
  }

  // writes l big-endian into dest
  private final void writeLong( long l, byte[] dest, int offset )
  {
    dest[0 + offset] = (byte)(l >> 56);
    dest[1 + offset] = (byte)(l >> 48);
    dest[2 + offset] = (byte)(l >> 40);
    dest[3 + offset] = (byte)(l >> 32);
    dest[4 + offset] = (byte)(l >> 24);
    dest[5 + offset] = (byte)(l >> 16);
    dest[6 + offset] = (byte)(l >> 8);
    dest[7 + offset] = (byte)(l >> 0);
  }
}
