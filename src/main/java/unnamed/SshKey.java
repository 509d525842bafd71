/*
 * Holds one RSA or DSA key or signature as big integers tagged by an integer kind code. It
 * converts keys between several formats: PEM private keys (optionally passphrase-encrypted) parsed
 * through a DER cursor, a private DataOutputStream layout, and SSH-style length-prefixed blobs for
 * public keys and signatures. Static methods sign and verify using modular arithmetic over a
 * digest of the message. Each instance carries two independent read cursors:
 * buffer/bufferPos/bufferLeft for DER, set by loadRange or setBufferAll before any DER read, and
 * data/dataPos/dataLen for SSH blobs, set by setData. The blob parsers build a throwaway instance
 * with the private constructor just to use those cursors.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SshKey {
  private static final Logger LOG = Logger.getLogger(SshKey.class);
  /**
   * Written and read by toBlob and fromBlob along with comment; fromPem sets it from its argument.
   */
  private String name = "";
  private String comment = "";
  /**
   * Which components are set depends on type, and the rest stay null. DSA keys use p, q, g, y and,
   * when private, x; RSA keys use modulus, exponent and privateExponent; signatures use r and s,
   * or s alone.
   */
  protected Blob p;
  protected Blob q;
  protected Blob g;
  protected Blob x;
  protected Blob y;
  protected Blob privateExponent;
  protected Blob exponent;
  protected Blob modulus;
  protected Blob r;
  protected Blob s;
  /**
   * Kind code: fromPem yields 0 for RSA private or 2 for DSA private, ofRsaPublic gives 1,
   * ofDsaPublic 3, fromRS 4 and fromSignature 5; -1 marks a cursor-only instance.
   */
  private int type;

  /**
   * Creates a cursor-only instance for the blob parsers; -1 lies outside the range the public
   * constructor accepts.
   */
  private SshKey() {
    type = -1;
  }

  /**
   * Accepts only kind codes 0 through 5 and throws IllegalArgumentException otherwise; the
   * factories fill in the components afterwards.
   */
  public SshKey(int type) {
    this.type = type;
    switch (type) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  public static final SshKey fromRS(Blob r, Blob s) {
    SshKey local = new SshKey(4);
    local.r = r;
    local.s = s;
    return local;
  }

  public static final SshKey fromSignature(Blob s) {
    SshKey local = new SshKey(5);
    local.s = s;
    return local;
  }

  public static final SshKey ofRsaPublic(Blob exponent, Blob modulus) {
    SshKey local = new SshKey(1);
    local.exponent = exponent;
    local.modulus = modulus;
    return local;
  }

  public static final SshKey ofDsaPublic(Blob p, Blob q, Blob g, Blob y) {
    SshKey local = new SshKey(3);
    local.p = p;
    local.q = q;
    local.g = g;
    local.y = y;
    return local;
  }

  public int getType() {
    return this.type;
  }

  /**
   * Reads a PEM private key. Header lines pick RSA or DSA and flag encryption, and every other
   * line up to the first one containing -----END is trimmed and joined as Base64. An encrypted
   * body is decrypted with a key derived from a prompted passphrase and then unpadded. The result
   * is parsed as a DER SEQUENCE of INTEGERs, and an IOException is thrown on cancel, an unknown
   * cipher, bad padding, a bad version or leftover bytes.
   */
  public static final SshKey fromPem(String name, byte[] data, LoginInfo loginInfo)
      throws IOException {
    SshKey local = new SshKey(0);
    local.name = name;
    int type = 0;
    boolean enc = false;
    String dekInfo = null;
    LineReader lr = new LineReader(new ByteArrayInputStream(data), null, 1, null);
    StringBuffer sb = new StringBuffer();
    // The loop ends at the first line containing -----END or at end of input; blank lines and
    // unrecognised header lines are appended too, after trimming.
    for (String line = null; (line = lr.readLine()) != null; ) {
      if (line.startsWith("-----BEGIN RSA PRIVATE")) {
        type = 0;
      } else if (line.startsWith("-----BEGIN DSA PRIVATE")) {
        type = 1;
      } else if (line.startsWith("Proc-Type: 4,ENCRYPTED")) {
        enc = true;
      } else if (line.startsWith("DEK-Info:")) {
        // Drops the 10 characters of "DEK-Info: ", leaving the cipher name, a comma and a hex
        // string.
        dekInfo = line.substring(10);
      } else if (line.indexOf("-----END") != -1) {
        break;
      } else {
        sb.append(line.trim());
      }
    }
    byte[] buffer = ByteCodec.decodeBase64(sb.toString());
    // The local type only records a DSA header; the object keeps type 0 unless it becomes 2 here.
    if (type != 0) {
      local.type = 2;
    }
    if (enc) {
      // The hex part after the comma serves twice: as the salt for deriveKey and as the third
      // argument to init.
      String[] dekInfoParts = ByteCodec.split(dekInfo, ',');
      byte[] salt = fromHex(dekInfoParts[1]);
      String cipherName = dekInfoParts[0];
      // A null answer from the prompt is treated as the user cancelling.
      String passphrase = loginInfo.askConfirm(Messages.getMessage(153), Messages.getMessage(155),
          true, "");
      if (passphrase == null) {
        throw new IOException("Cancel");
      }
      byte[] passphraseBytes = ByteCodec.encode(passphrase);
      SshCipher cipher;
      if (cipherName.equals("DES-EDE3-CBC")) {
        cipher = new KeyLoader(3);
      } else if (cipherName.equals("AES-128-CBC")) {
        cipher = new KeyLoader(0);
      } else if (cipherName.equals("AES-192-CBC")) {
        cipher = new KeyLoader(1);
      } else if (cipherName.equals("AES-256-CBC")) {
        cipher = new KeyLoader(2);
      } else
        throw new IOException(new StringBuffer().append("unknown cipher: ").append(cipherName)
            .toString());
      // Only the first 8 salt bytes feed deriveKey, and the key length comes from the chosen
      // cipher.
      cipher.init(1, deriveKey(passphraseBytes, salt, cipher.getKeySize()), salt);
      // The decrypted body must be a whole number of cipher blocks before it is processed.
      if (buffer.length % cipher.getBlockSize() != 0)
        throw new IOException("invalid blocksize or data");
      byte[] decrypted = new byte[buffer.length];
      cipher.process(buffer, 0, buffer.length, decrypted, 0);
      // unpad strips the trailing pad bytes so that the DER parse sees only key bytes.
      buffer = unpad(decrypted, cipher.getBlockSize());
    }
    try {
      local.loadRange(buffer, 0, buffer.length);
      byte[] sequence = local.readSequence();
      // The outer SEQUENCE must span the whole decoded body; its content then becomes the cursor
      // range for the field reads.
      if (local.available() != 0)
        throw new IOException("invalid padding");
      local.loadRange(sequence, 0, sequence.length);
      Blob version = local.readMpint();
      // DSA bodies must hold version 0 followed by p, q, g, y and x, with nothing after. RSA
      // bodies accept version 0 or 1 and read modulus, public exponent and private exponent,
      // leaving any later fields unread.
      if (local.getType() == 2) {
        if (version.compareTo(Blob.ZERO) != 0)
          throw new IOException("invalid version");
        local.p = local.readMpint();
        local.q = local.readMpint();
        local.g = local.readMpint();
        local.y = local.readMpint();
        local.x = local.readMpint();
        if (local.available() != 0)
          throw new IOException("invalid padding");
      } else {
        if (local.getType() != 0)
          throw new IOException(new StringBuffer().append("invalid type ")
              .append(local.getType()).toString());
        if ((version.compareTo(Blob.ZERO) != 0)
            && (version.compareTo(Blob.ONE) != 0))
          throw new IOException("invalid version");
        local.modulus = local.readMpint();
        local.exponent = local.readMpint();
        local.privateExponent = local.readMpint();
      }
    } finally {
      // Clears the cursor even when parsing fails, so the instance keeps no reference to the
      // decoded key bytes.
      local.resetBuffer(new byte[0]);
    }
    return local;
  }

  /**
   * Strips padding whose last byte gives the pad length N, which must be between 1 and maxPadding,
   * with the last N bytes all equal to N. With block size 16, a buffer ending 03 03 03 loses 3
   * bytes, while one ending in 00 or 11 is rejected.
   */
  private static byte[] unpad(byte[] data, int maxPadding) throws IOException {
    int padLength = data[(data.length - 1)] & 0xFF;
    if ((padLength < 1) || (padLength > maxPadding)) {
      throw new IOException("invalid padding, pass correct?");
    }
    // The last byte was already read as padLength, so checking starts at the second-to-last byte.
    for (int j = 2; j <= padLength; j++) {
      if (data[(data.length - j)] != padLength) {
        throw new IOException("invalid padding, pass correct?");
      }
    }
    byte[] result = new byte[data.length - padLength];
    System.arraycopy(data, 0, result, 0, data.length - padLength);
    return result;
  }

  /**
   * Builds keyLength bytes from chained digests. Round one hashes the password and then 8 salt
   * bytes; each later round hashes the previous digest, the password and the salt again. The
   * digests are concatenated, and the last one is truncated. With a 24-byte key and a 16-byte
   * digest, round one gives bytes 0 to 15 and round two gives bytes 16 to 23.
   */
  private static final byte[] deriveKey(byte[] password, byte[] salt, int keyLength) {
    Md5Sha1Digest d = new Md5Sha1Digest(0);
    byte[] digest = new byte[d.size()];
    byte[] key = new byte[keyLength];
    int offset = 0;
    if (salt.length < 8) {
      LOG.warn("salt should be 8 bytes");
    }
    while (true) {
      d.writeBytes(password, 0, password.length);
      d.writeBytes(salt, 0, 8);
      d.readBytes(digest, 0);
      int count = keyLength > digest.length ? digest.length : keyLength;
      System.arraycopy(digest, 0, key, offset, count);
      offset += count;
      if ((keyLength -= count) == 0) {
        break;
      }
      // close() is called between rounds, before the previous digest is written as the start of
      // the next input.
      d.close();
      d.writeBytes(digest, 0, digest.length);
    }
    return key;
  }

  /**
   * Reads two hex characters per byte, high nibble first, in either case, so "0aFf" gives {0x0a,
   * 0xff}. An odd length or a non-hex character throws IllegalArgumentException.
   */
  public static final byte[] fromHex(String hex) {
    if (hex.length() % 2 != 0) {
      throw new IllegalArgumentException("uneven length");
    }
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) (hexDigit(hex.charAt(i * 2)) * 16 + hexDigit(hex
          .charAt(i * 2 + 1)));
    }
    return bytes;
  }

  private static final int hexDigit(char c) {
    if ((c >= 'a') && (c <= 'f')) {
      return c - 'a' + 10;
    }
    if ((c >= 'A') && (c <= 'F')) {
      return c - 'A' + 10;
    }
    if ((c >= '0') && (c <= '9')) {
      return c - '0';
    }
    throw new IllegalArgumentException("need hex");
  }

  /**
   * Reverses toBlob: two modified-UTF-8 strings for name and comment, an int type, then each
   * integer as a 4-byte length followed by that many bytes. Type 2 reads p, q, g, x, y in that
   * order, and any other accepted type reads modulus, exponent, then private exponent. The
   * constructor rejects a type outside 0 to 5.
   */
  public static SshKey fromBlob(byte[] data) throws IOException {
    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
    try {
      String name = dis.readUTF();
      String comment = dis.readUTF();
      int type = dis.readInt();
      SshKey local = new SshKey(type);
      local.setName(name);
      local.setComment(comment);
      if (type == 2) {
        byte[] bytes = new byte[dis.readInt()];
        dis.readFully(bytes);
        local.p = new Blob(bytes);
        bytes = new byte[dis.readInt()];
        dis.readFully(bytes);
        local.q = new Blob(bytes);
        bytes = new byte[dis.readInt()];
        dis.readFully(bytes);
        local.g = new Blob(bytes);
        bytes = new byte[dis.readInt()];
        dis.readFully(bytes);
        local.x = new Blob(bytes);
        bytes = new byte[dis.readInt()];
        dis.readFully(bytes);
        local.y = new Blob(bytes);
      } else {
        byte[] bytes = new byte[dis.readInt()];
        dis.readFully(bytes);
        local.modulus = new Blob(bytes);
        bytes = new byte[dis.readInt()];
        dis.readFully(bytes);
        local.exponent = new Blob(bytes);
        bytes = new byte[dis.readInt()];
        dis.readFully(bytes);
        local.privateExponent = new Blob(bytes);
      }
      return local;
    } finally {
      dis.close();
    }
  }

  /**
   * Serializes only private keys of type 0 or 2; any other type falls through to the
   * IllegalArgumentException after the switch.
   */
  public byte[] toBlob(String name) throws IOException {
    switch (this.type) {
      case 0:
      case 2:
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytesOut);
        try {
          dos.writeUTF(getName());
          dos.writeUTF(getComment());
          byte[] bytes;
          // The DSA order here is p, q, g, x, y, which is what fromBlob expects; the PEM body read
          // by fromPem puts y before x instead.
          if (getType() == 2) {
            dos.writeInt(2);
            bytes = this.p.toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = this.q.toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = this.g.toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = this.x.toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = this.y.toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
          } else {
            dos.writeInt(0);
            bytes = this.modulus.toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = this.exponent.toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = this.privateExponent.toByteArray();
            dos.writeInt(bytes.length);
            dos.write(bytes);
          }
          dos.flush();
          byte[] b = bytesOut.toByteArray();
          return b;
        } finally {
          dos.close();
          bytesOut.close();
        }
    }
    throw new IllegalArgumentException();
  }

  /**
   * Signs with DSA using p's p, q, g and x. h is the message digest read as a positive integer, k
   * is a random value below q, r = (g^k mod p) mod q and s = k^-1 (h + x r) mod q. The result is a
   * type-4 object holding r and s, and the elapsed time is logged at debug level.
   */
  public static SshKey signDsa(byte[] data, SshKey p, RandomSource random) {
    long start = System.currentTimeMillis();
    try {
      Md5Sha1Digest d = new Md5Sha1Digest(1);
      d.update(data);
      byte[] hash = new byte[d.size()];
      d.readBytes(hash, 0);
      Blob h = new Blob(1, hash);
      int n = p.getQ().bitLength();
      Blob k;
      do {
        // Draws with q's bit length and retries until a draw falls below q.
        k = new Blob(n, random);
      } while (k.compareTo(p.getQ()) >= 0);
      Blob r = p.getG().modPow(k, p.getP()).mod(p.getQ());
      return fromRS(r, k.modInverse(p.getQ())
          .multiply(h.add(p.getX().multiply(r))).mod(p.getQ()));
    } finally {
      if (LOG.isDebugEnabled()) {
        LOG.debug(new StringBuffer().append("signature time: ")
            .append(System.currentTimeMillis() - start).toString());
      }
    }
  }

  /**
   * Runs the DSA check against the public key p. It rejects r or s outside 1 to q-1, then computes
   * w = s^-1 mod q, u1 = h w mod q and u2 = r w mod q. It accepts when ((g^u1 y^u2) mod p) mod q
   * equals r.
   */
  public static boolean verifyDsa(byte[] data, SshKey signature, SshKey p) throws IOException {
    long start = System.currentTimeMillis();
    try {
      Md5Sha1Digest d = new Md5Sha1Digest(1);
      d.update(data);
      byte[] hash = new byte[d.size()];
      d.readBytes(hash, 0);
      Blob h = new Blob(1, hash);
      Blob r = signature.getR();
      Blob s = signature.getS();
      Blob g = p.getG();
      Blob prime_p = p.getP();
      Blob prime_q = p.getQ();
      Blob ya = p.getY();
      Blob zero = Blob.ZERO;
      if ((zero.compareTo(r) >= 0) || (prime_q.compareTo(r) <= 0)) {
        return false;
      }
      if ((zero.compareTo(s) >= 0) || (prime_q.compareTo(s) <= 0)) {
        return false;
      }
      Blob w = s.modInverse(prime_q);
      Blob u1 = h.multiply(w).mod(prime_q);
      Blob u2 = r.multiply(w).mod(prime_q);
      return g.modPow(u1, prime_p).multiply(ya.modPow(u2, prime_p))
          .mod(prime_p).mod(prime_q).equals(r);
    } finally {
      if (LOG.isDebugEnabled()) {
        LOG.debug(new StringBuffer().append("verification time: ")
            .append(System.currentTimeMillis() - start).toString());
      }
    }
  }

  /**
   * Writes the "ssh-dss" name and then a 40-byte field with r in bytes 0 to 19 and s in bytes 20
   * to 39, each right-aligned and zero-filled on the left.
   */
  public static byte[] dssSignatureBlob(SshKey s) throws IOException {
    Transport transport = new Transport(512);
    transport.append(ByteCodec.encode("ssh-dss"));
    byte[] asnR = s.getR().toByteArray();
    byte[] asnS = s.getS().toByteArray();
    byte[] res = new byte[40];
    // Keeps at most the last 20 bytes of each encoding: a 21-byte r loses its first byte, while a
    // 19-byte r lands at offset 1 and leaves byte 0 as zero.
    int lenR = asnR.length < 20 ? asnR.length : 20;
    int lenS = asnS.length < 20 ? asnS.length : 20;
    System.arraycopy(asnR, asnR.length - lenR, res, 20 - lenR, lenR);
    System.arraycopy(asnS, asnS.length - lenS, res, 40 - lenS, lenS);
    transport.append(res, 0, res.length);
    return transport.toByteArray();
  }

  /**
   * Accepts either the bare 40-byte r||s field or a blob holding the "ssh-dss" name, a 40-byte
   * string and nothing after it; both 20-byte halves are read as positive integers.
   */
  public static SshKey dssSignatureFromBlob(byte[] blob) throws IOException {
    byte[] dssSig;
    if (blob.length == 40) {
      dssSig = blob;
    } else {
      SshKey p = new SshKey();
      p.setData(blob);
      if (!p.readString().equals("ssh-dss")) {
        throw new IOException("invalid signature");
      }
      dssSig = p.readBytes();
      if (dssSig.length != 40) {
        throw new IOException("invalid signature");
      }
      if (p.remaining() != 0) {
        throw new IOException("padding!");
      }
    }
    byte[] r = new byte[20];
    System.arraycopy(dssSig, 0, r, 0, 20);
    Blob p = new Blob(1, r);
    System.arraycopy(dssSig, 20, r, 0, 20);
    return fromRS(p, new Blob(1, r));
  }

  /**
   * Parses "ssh-dss" followed by P, Q, G and Y. A wrong name throws IllegalArgumentException,
   * while trailing bytes throw IOException.
   */
  public static SshKey dssPublicFromBlob(byte[] dssBlob) throws IOException {
    SshKey p = new SshKey();
    p.setData(dssBlob);
    if (!p.readString().equals("ssh-dss")) {
      throw new IllegalArgumentException("invalid public key");
    }
    Blob P = p.readBigInt();
    Blob Q = p.readBigInt();
    Blob G = p.readBigInt();
    Blob Y = p.readBigInt();
    if (p.remaining() != 0) {
      throw new IOException("padding!");
    }
    return ofDsaPublic(P, Q, G, Y);
  }

  /**
   * Inverse of dssPublicFromBlob: writes the name and then p, q, g, y through putMPInt, calling
   * ensureCapacity when an integer's bytes exceed the current capacity.
   */
  public static byte[] dssBlob(SshKey dss) throws IOException {
    Transport transport = new Transport(512);
    transport.append(ByteCodec.encode("ssh-dss"));
    byte[] p = dss.getP().toByteArray();
    if (transport.capacity() < p.length) {
      transport.ensureCapacity(p.length);
    }
    transport.putMPInt(p);
    byte[] q = dss.getQ().toByteArray();
    if (transport.capacity() < q.length) {
      transport.ensureCapacity(q.length);
    }
    transport.putMPInt(q);
    byte[] g = dss.getG().toByteArray();
    if (transport.capacity() < g.length) {
      transport.ensureCapacity(g.length);
    }
    transport.putMPInt(g);
    byte[] y = dss.getY().toByteArray();
    if (transport.capacity() < y.length) {
      transport.ensureCapacity(y.length);
    }
    transport.putMPInt(y);
    byte[] dssBlob = transport.toByteArray();
    return dssBlob;
  }

  /**
   * Checks an RSA signature laid out as in PKCS #1 v1.5. s^e mod n must decode to 01, at least 8
   * bytes of 0xFF, a 00 byte, then a DER DigestInfo whose algorithm bytes match osid and whose
   * digest equals the hash of orig. Any mismatch returns false instead of throwing. The DER
   * parsing moves sig's own cursor.
   */
  public static boolean verifyRsa(byte orig[], SshKey sig, SshKey r) throws IOException {
    long start = System.currentTimeMillis();
    try {
      Md5Sha1Digest md = new Md5Sha1Digest(1);
      md.update(orig);
      byte[] hash = new byte[md.size()];
      md.readBytes(hash, 0);
      int size;
      Blob n = r.getModulus();
      Blob e = r.getExponent();
      Blob m = sig.getS();
      // A signature value not below n is rejected before any exponentiation.
      if (n.compareTo(m) <= 0) {
        return false;
      }
      // size is the modulus length in bytes, for example 128 for a 1024-bit n.
      size = (n.bitLength() + 7) / 8;
      if (size < 1) {
        return false;
      }
      byte[] i = m.modPow(e, n).toByteArray();
      int blockStart;
      // A leading zero byte is skipped. The remainder must then be exactly size-1 bytes, because
      // the block's own leading 00 does not appear in the integer; that is 127 bytes for a
      // 1024-bit key.
      if ((i.length > 0) && (i[0] == 0)) {
        blockStart = 1;
      } else {
        blockStart = 0;
      }
      if (i.length - blockStart != size - 1) {
        return false;
      }
      if (i[blockStart] != 1) {
        return false;
      }
      int pos;
      // Walks the 0xFF padding bytes, which read as -1, until the 00 separator. Any other byte
      // fails, and so does a separator reached with fewer than 8 padding bytes before it.
      for (pos = blockStart + 1; pos < i.length; pos++) {
        if (i[pos] == 0) {
          if (pos - (blockStart + 1) < 8) {
            return false;
          }
          if (++pos >= i.length) {
            return false;
          }
          // The outer SEQUENCE must fill everything after the separator. Its content is an
          // algorithm SEQUENCE of 8 or 9 bytes, compared against that many leading bytes of osid,
          // followed by an OCTET STRING that must be the last element.
          sig.loadRange(i, pos, i.length - pos);
          byte[] seq = sig.readSequence();
          if (sig.available() != 0) {
            return false;
          }
          sig.setBufferAll(seq);
          byte[] blob = sig.readSequence();
          if ((blob.length < 8) || (blob.length > 9)) {
            return false;
          }
          // SHA-1 algorithm identifier followed by NULL parameters
          byte[] osid = { 6, 5, 43, 14, 3, 2, 26, 5, 0 };
          for (int j = 0; j < blob.length; j++) {
            if (blob[j] != osid[j]) {
              return false;
            }
          }
          byte[] digest = sig.readOctetString();
          if (sig.available() != 0) {
            return false;
          }
          // The digest must match the locally computed hash in both length and every byte.
          if (digest.length != hash.length) {
            return false;
          }
          for (int j = 0; j < hash.length; j++) {
            if (hash[j] != digest[j]) {
              return false;
            }
          }
          return true;
        }
        if (i[pos] != -1) {
          return false;
        }
      }
      // Reached when the padding runs to the end without a 00 separator.
      return false;
    } finally {
      if (LOG.isDebugEnabled()) {
        LOG.debug(new StringBuffer().append("verification time: ")
            .append(System.currentTimeMillis() - start).toString());
      }
    }
  }

  /**
   * Builds the block 01, n bytes of 0xFF, 00, derID, hash, reads it as a positive integer and
   * raises it to the private exponent mod the modulus. With a 1024-bit modulus and a 20-byte hash,
   * n = 128 - (2 + 15 + 20) - 1 = 90 and the block is 127 bytes. One byte shorter than the
   * modulus, its value stays below n. Fewer than 8 padding bytes throws an IOException.
   */
  public static SshKey signRsa(byte[] orig, SshKey p) throws IOException {
    long start = System.currentTimeMillis();
    try {
      Md5Sha1Digest md = new Md5Sha1Digest(1);
      md.update(orig);
      byte[] hash = new byte[md.size()];
      md.readBytes(hash, 0);
      // DER DigestInfo prefix for a SHA-1 hash
      byte[] derID = { 48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20 };
      int n = (p.getModulus().bitLength() + 7) / 8 - (2 + derID.length +
               hash.length) - 1;
      if (n < 8) {
        throw new IOException("message too large!");
      }
      byte[] buf = new byte[2 + n + derID.length + hash.length];
      buf[0] = 1;
      for (int i = 0; i < n; i++) {
        buf[(i + 1)] = -1;
      }
      buf[(n + 1)] = 0;
      System.arraycopy(derID, 0, buf, 2 + n, derID.length);
      System.arraycopy(hash, 0, buf, 2 + n + derID.length, hash.length);
      Blob r = new Blob(1, buf);
      return fromSignature(r.modPow(p.getPrivateExponent(), p.getModulus()));
    } finally {
      if (LOG.isDebugEnabled()) {
        LOG.debug(new StringBuffer().append("signature time: ")
            .append(System.currentTimeMillis() - start).toString());
      }
    }
  }

  /**
   * Expects "ssh-rsa", then a non-empty string and nothing after it; the bytes become a positive
   * integer in a type-5 object.
   */
  public static SshKey rsaSignatureFromBlob(byte[] dsa) throws IOException {
    SshKey p = new SshKey();
    p.setData(dsa);
    if (!p.readString().equals("ssh-rsa")) {
      throw new IOException("invalid signature");
    }
    byte[] dsa2 = p.readBytes();
    if (dsa2.length == 0) {
      throw new IOException("invalid signature");
    }
    if (p.remaining() != 0) {
      throw new IOException("padding!");
    }
    return fromSignature(new Blob(1, dsa2));
  }

  public static byte[] rsaSignatureBlob(SshKey dsa) throws IOException {
    Transport transport = new Transport(512);
    transport.append(ByteCodec.encode("ssh-rsa"));
    byte[] sig = dsa.getS().toByteArray();
    if (transport.capacity() < sig.length) {
      transport.ensureCapacity(sig.length);
    }
    // Drops a single leading zero byte so the written value starts at its first significant byte;
    // a one-byte value is written as is.
    if ((sig.length > 1) && (sig[0] == 0)) {
      transport.append(sig, 1, sig.length - 1);
    } else {
      transport.append(sig, 0, sig.length);
    }
    byte[] rsaBlob = transport.toByteArray();
    return rsaBlob;
  }

  /**
   * Writes "ssh-rsa", then the public exponent, then the modulus; rsaPublicFromBlob reads them
   * back in the same order.
   */
  public static byte[] rsaPublicBlob(SshKey rsa) throws IOException {
    Transport transport = new Transport(512);
    transport.append(ByteCodec.encode("ssh-rsa"));
    byte[] e = rsa.getExponent().toByteArray();
    if (transport.capacity() < e.length) {
      transport.ensureCapacity(e.length);
    }
    transport.putMPInt(e);
    byte[] n = rsa.getModulus().toByteArray();
    if (transport.capacity() < n.length) {
      transport.ensureCapacity(n.length);
    }
    transport.putMPInt(n);
    byte[] blob = transport.toByteArray();
    return blob;
  }

  /**
   * A wrong name throws IllegalArgumentException, while trailing bytes throw IOException.
   */
  public static SshKey rsaPublicFromBlob(byte[] blob) throws IOException {
    SshKey p = new SshKey();
    p.setData(blob);
    if (!p.readString().equals("ssh-rsa")) {
      throw new IllegalArgumentException("illegal public key");
    }
    Blob e = p.readBigInt();
    Blob n = p.readBigInt();
    if (p.remaining() != 0) {
      throw new IOException("padding!");
    }
    return ofRsaPublic(e, n);
  }

  public Blob getPrivateExponent() {
    return this.privateExponent;
  }

  public Blob getExponent() {
    return this.exponent;
  }

  public Blob getG() {
    return this.g;
  }

  public Blob getModulus() {
    return this.modulus;
  }

  public Blob getP() {
    return this.p;
  }

  public Blob getQ() {
    return this.q;
  }

  public Blob getX() {
    return this.x;
  }

  public Blob getY() {
    return this.y;
  }

  public Blob getR() {
    return this.r;
  }

  public Blob getS() {
    return this.s;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getComment() {
    return this.comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  /**
   * DER cursor. bufferLeft counts the bytes still readable from bufferPos rather than marking an
   * end index; fromPem and verifyRsa re-point it between nested structures.
   */
  byte[] buffer;
  int bufferPos;
  int bufferLeft;

  private void resetBuffer(byte[] buffer) {
    setBufferAll(buffer);
  }

  private void loadRange(byte[] buffer, int pos, int len) {
    setBuffer(buffer, pos, len);
  }

  private void setBufferAll(byte[] data) {
    setBuffer(data, 0, data.length);
  }

  private void setBuffer(byte[] data, int pos, int len) {
    this.buffer = data;
    this.bufferPos = pos;
    this.bufferLeft = len;
  }

  /**
   * Throws "EOF" once the loaded range is exhausted, so reads never pass bufferPos + bufferLeft.
   */
  private byte readByte() throws IOException {
    if (this.bufferLeft <= 0) {
      throw new IOException("EOF");
    }
    this.bufferLeft -= 1;
    return this.buffer[(this.bufferPos++)];
  }

  private byte[] readBytesN(int count) throws IOException {
    if (count > this.bufferLeft) {
      throw new IOException("EOF");
    }
    byte[] bytes = new byte[count];
    System.arraycopy(this.buffer, this.bufferPos, bytes, 0, count);
    this.bufferPos += count;
    this.bufferLeft -= count;
    return bytes;
  }

  private int available() {
    return this.bufferLeft;
  }

  /**
   * Reads a DER length. A first byte below 0x80 is the length itself; otherwise its low 7 bits
   * give how many big-endian length bytes follow, so 82 01 00 means 256. A lone 0x80 returns -1,
   * which every caller rejects.
   */
  private int readLength() throws IOException {
    int j = readByte() & 0xFF;
    if ((j & 0x80) == 0) {
      return j;
    }
    j = j & 0x7F;
    if (j == 0) {
      return -1;
    }
    int k = 0;
    while (j > 0) {
      k = k << 8 | readByte() & 0xFF;
      j--;
    }
    return k;
  }

  /**
   * Reads one DER element with tag 2 and returns its content bytes as a Blob; the stated length
   * must fit within the remaining range.
   */
  private Blob readMpint() throws IOException {
    int i = readByte() & 0xFF;
    if (i != 2) {
      throw new IOException(new StringBuffer().append("invalid type ").append(i).toString());
    }
    int j = readLength();
    if ((j < 0) || (j > available())) {
      throw new IOException(new StringBuffer().append("invalid length (").append(j)
          .append(")").toString());
    }
    byte[] bytes = readBytesN(j);
    return new Blob(bytes);
  }

  /**
   * Same layout with tag 48; it returns the raw content bytes so the caller can load the cursor
   * onto them.
   */
  private byte[] readSequence() throws IOException {
    int i = readByte() & 0xFF;
    if (i != 48) {
      throw new IOException(new StringBuffer().append("invalid type ").append(i).toString());
    }
    int j = readLength();
    if ((j < 0) || (j > available())) {
      throw new IOException(new StringBuffer().append("invalid length (").append(j).append(")")
          .toString());
    }
    return readBytesN(j);
  }

  /**
   * Same layout with tag 4; verifyRsa uses it to read the digest bytes.
   */
  private byte[] readOctetString() throws IOException {
    int i = readByte() & 0xFF;
    if (i != 4) {
      throw new IOException(new StringBuffer().append("invalid type ").append(i).toString());
    }
    int j = readLength();
    if ((j < 0) || (j > available())) {
      throw new IOException(new StringBuffer().append("invalid length (").append(j).append(")")
          .toString());
    }
    return readBytesN(j);
  }

  /**
   * SSH blob cursor, set by setData and advanced by the read methods below; it is independent of
   * the DER cursor.
   */
  byte[] data;
  int dataPos = 0;
  int dataLen = 0;

  public void setData(byte[] data) {
    this.data = data;
    this.dataPos = 0;
    this.dataLen = data.length;
  }

  /**
   * Reads a big-endian 32-bit value, so 00 00 01 00 gives 256; it fails when fewer than 4 bytes
   * remain.
   */
  public int readInt() throws IOException {
    if (this.dataPos + 4 > this.dataLen) {
      throw new IOException("eof");
    }
    return (this.data[(this.dataPos++)] & 0xFF) << 24 | (this.data[(this.dataPos++)] & 0xFF) << 16 |
           (this.data[(this.dataPos++)] & 0xFF) << 8 | this.data[(this.dataPos++)] & 0xFF;
  }

  /**
   * A zero-length string yields Blob.ZERO.
   */
  public Blob readBigInt() throws IOException {
    byte[] bytes = readBytes();
    Blob blob;
    if (bytes.length == 0) {
      blob = Blob.ZERO;
    } else {
      blob = new Blob(bytes);
    }
    return blob;
  }

  /**
   * Reads a 4-byte length and then that many bytes, failing if they run past dataLen.
   */
  public byte[] readBytes() throws IOException {
    int i = readInt();
    if (i + this.dataPos > this.dataLen) {
      throw new IOException("invalid string");
    }
    byte[] bytes = new byte[i];
    System.arraycopy(this.data, this.dataPos, bytes, 0, i);
    this.dataPos += i;
    return bytes;
  }

  /**
   * Reads a 4-byte length, then decodes that many bytes with ByteCodec; the algorithm names are
   * compared against the result.
   */
  public String readString() throws IOException {
    int i = readInt();
    if (i + this.dataPos > this.dataLen) {
      throw new IOException("invalid string");
    }
    String str = ByteCodec.decodeString(this.data, this.dataPos, i);
    this.dataPos += i;
    return str;
  }

  /**
   * The blob parsers require this to be 0, so that trailing bytes are refused.
   */
  public int remaining() {
    return this.dataLen - this.dataPos;
  }
}
