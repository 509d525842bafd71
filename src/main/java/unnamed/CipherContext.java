package unnamed;

import java.io.IOException;

/** block cipher record protection with mac and padding */
public class CipherContext extends RecordCipher {

  private static Logger log = Logger.getLogger(CipherContext.class);

  /** block ciphers for writing and reading */
  private BlockCipherEngine encryptor;
  private BlockCipherEngine decryptor;

  /** digests for the write and read mac */
  private Md5Sha1Digest writeDigest;
  private Md5Sha1Digest readDigest;

  /** cipher key length */
  private int keyLength;
  private short keyExchange;

  private MacComputer writeMac;
  private MacComputer readMac;

  /** buffer to calc MAC into */
  private byte[] writeMacBuf = null;
  private byte[] readMacBuf = null;

  protected CipherContext(BlockCipherEngine encryptor, BlockCipherEngine decryptor, Md5Sha1Digest writeDigest, Md5Sha1Digest readDigest, int keyLength, short keyExchange) {
    this.encryptor = encryptor;
    this.decryptor = decryptor;
    this.writeDigest = writeDigest;
    this.readDigest = readDigest;
    this.keyLength = keyLength;
    this.keyExchange = keyExchange;
  }

  protected void initKeys(int version, byte[] keySeed, byte[] clientRandom, byte[] serverRandom) {

    // buffer for mac keys, cipher keys and ivs
    byte[] keyBuf = new byte[2 * keyLength + 2 * writeDigest.size() + 2 * encryptor.getBlockSize()];

    // server random first, then client random
    byte seedsSwitch[] = new byte[clientRandom.length + serverRandom.length];
    System.arraycopy(clientRandom, 0, seedsSwitch, serverRandom.length, clientRandom.length);
    System.arraycopy(serverRandom, 0, seedsSwitch, 0, serverRandom.length);

    // Version 1 expands with the labelled prf over the swapped randoms; any other version uses
    // ssl3Expand, which takes the randoms separately.
    if (version == 1) {
      // EXPAND KEYS
      PrfUtil.prf(keySeed, PrfUtil.toBytes("key expansion"), seedsSwitch, keyBuf);
    } else {
      PrfUtil.ssl3Expand(keySeed, serverRandom, clientRandom, keyBuf);
    }

    int pos = 0;

    // MAC keys
    writeMac = new MacComputer(version, writeDigest, keyBuf, pos, writeDigest.size());
    pos += writeDigest.size();
    // The read mac key is sized by readDigest, while the buffer reserves two writeDigest digests, so
    // the two digests must agree in size for the offsets to fit.
    readMac = new MacComputer(version, readDigest, keyBuf, pos, readDigest.size());
    pos += readDigest.size();

    // layout: write key, read key, write iv, read iv
    initCipher(true, encryptor, keyBuf, keyLength, pos, pos + keyLength * 2);
    pos += keyLength;
    initCipher(false, decryptor, keyBuf, keyLength, pos, pos + keyLength + decryptor.getBlockSize());

    writeMacBuf = new byte[writeMac.getMacLength()];
    readMacBuf = new byte[readMac.getMacLength()];
  }


  private void initCipher(boolean forEncryption, BlockCipherEngine cipher, byte[] keyBuf, int keyLength, int poskey, int posiv) {
    ByteArrayHolder key = new ByteArrayHolder(keyBuf, poskey, keyLength);
    cipher.init(forEncryption, new CipherIvParams(key, keyBuf, posiv, cipher.getBlockSize()));
  }


  protected void encrypt(short type, byte[] protocol, int offset, int len, ByteBuffer out, int position) {

    int blockSize = encryptor.getBlockSize();
    // Padding makes data, mac and the length byte fill whole blocks: 10 bytes, a 20 byte mac and
    // 16 byte blocks give 16 - 31 % 16 = 1.
    int paddingVal = blockSize - (len + writeMac.getMacLength() + 1) % blockSize;
    // The extra one counts the padding length byte; in the example 10 + 20 + 1 + 1 = 32, two full
    // blocks.
    int outLength = len + writeMac.getMacLength() + paddingVal + 1;

    // ensure sufficient room
    out.ensureLength(position + outLength);

    // write data
    System.arraycopy(protocol, offset, out.getBytes(), position, len);

    writeMac.computeMac(type, protocol, offset, len, writeMacBuf);
    System.arraycopy(writeMacBuf, 0, out.getBytes(), len + position, writeMacBuf.length);
    int padOffset = len + writeMacBuf.length + position;

    // write padding
    for (int i = 0; i <= paddingVal; i++) {
      out.getBytes()[padOffset + i] = (byte) paddingVal;
    }

    // encryptor cipher - its in place
    int pLength = position + outLength;
    for (int i = position; i < pLength; i += blockSize) {
      encryptor.processBlock(out.getBytes(), i, out.getBytes(), i);
    }
  }

  protected void decrypt(short type, byte[] protocol, int offset, int length, TlsConnection errors, ByteBuffer out) throws IOException {
    int blockSize = decryptor.getBlockSize();
    int macLength = readMac.getMacLength();

    // a record must hold whole blocks and at least the mac and the padding length byte
    if (length < macLength + 1 || length % blockSize != 0) {
      if (log.isDebugEnabled()) {
        log.debug("wrong record length");
      }
      errors.sendAlert((short) 2, (short) 20);
      return;
    }

    // decrypt in place
    for (int i = 0; i < length; i += blockSize) {
      decryptor.processBlock(protocol, i + offset, protocol, i + offset);
    }

    boolean padOk = true;
    // Read after decryption; masked so values above 127 are not negative.
    int paddingVal = protocol[offset + length - 1] & 0xff;

    // verify padding
    if (length - macLength - 1 - paddingVal < 0) {
      if (log.isDebugEnabled()) {
        log.debug("wrong padding negative");
      }
      padOk = false;
      // With bad padding the mac is still checked over an assumed zero padding, so both failure
      // paths do similar work.
      paddingVal = 0;
    } else if (errors.getMinorVersion() == 1) {
      // Accumulates differences over every padding byte instead of stopping at the first mismatch.
      int padDiff = 0;
      for (int i = 0; i <= paddingVal; i++) {
        padDiff |= (protocol[offset + length - 1 - i] & 0xff) ^ paddingVal;
      }
      if (padDiff != 0) {
        if (log.isDebugEnabled()) {
          log.debug("wrong padding");
        }
        padOk = false;
        paddingVal = 0;
      }
    }

    // data length without mac and padding
    int mLength = length - macLength - paddingVal - 1;

    // compute expected mac into readMacBuf
    readMac.computeMac(type, protocol, offset, mLength, readMacBuf);

    // verify mac
    int macDiff = 0;
    // Compares the whole mac without an early exit.
    for (int i = 0; i < readMacBuf.length; i++) {
      macDiff |= protocol[offset + mLength + i] ^ readMacBuf[i];
    }
    boolean macOk = (macDiff == 0);
    if (!macOk) {
      if (log.isDebugEnabled()) {
        log.debug("wrong mac");
      }
    }

    // A failure alerts, yet the clear data is still written to out below; callers must check the
    // error sink before using it.
    if (!padOk || !macOk) {
      errors.sendAlert((short) 2, (short) 20);
    }
 
    // write clear data to out
    out.ensureCapacity(mLength);
    out.reset();
    out.write(protocol, offset, mLength);
  }

  protected short getKeyExchange() {
    return keyExchange;
  }
}
