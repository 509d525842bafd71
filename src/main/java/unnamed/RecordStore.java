/*
 * Holds a named in-memory table of string keys to typed values and records each change in a second
 * table, cache. It also defines a binary record format with optional encryption of each value by a
 * Cipher. Subclasses supply start and flush. run calls flush, so schedule can hand the store to
 * the app timer for an immediate save. put, keys and bindTransform all lock on cache. Each record
 * holds a key, a type marker and a value, and tables and string arrays nest further records.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * represents an abstract persistable keyed list of typed values
 */
public abstract class RecordStore implements Runnable {


  protected String name = null;



  /**
   * One-byte marker written to cache for a removed key, so a deletion can be told apart from a
   * stored value.
   */
  protected final static byte[] nullMarker = new byte[1];

  /**
   * Hashtable refuses null values, so a null passed to put is handled by removing the key instead.
   */
  protected final Hashtable values = new Hashtable();

  protected Cipher transform = null;


  /**
   * Changed keys, each mapped to its new value, or to nullMarker when it was removed.
   */
  protected Hashtable cache = new Hashtable();

  public RecordStore(String name, Cipher transform) {
    this.name = name;
    this.transform = transform;

  }


  public final void bindTransform(Cipher transform) {
    // The new cipher is set, every current value is entered into cache as changed, and flush runs,
    // all under the cache lock.
    synchronized (cache) {
      this.transform = transform;
      String keys[] = keys();
      for (int i = 0; i < keys.length; i++) {
        cache.put(keys[i], values.get(keys[i]));
      }
      flush();
    }
  }

  public abstract void start() throws CodedException2;


  public final Object get(String key) {
    return values.get(key);
  }

  public final void put(String key, Object value) {
    // Only String, byte[], Integer, Long, Hashtable or null are accepted. Anything else, String[]
    // included, throws IllegalArgumentException. put itself does not flush.
    if ((value instanceof String) || (value instanceof byte[]) || (value instanceof Integer) || (value instanceof Long) || (value == null) || (value instanceof Hashtable)) {
      synchronized (cache) {
        // a null value removes the entry
        if (value == null) {
          value = nullMarker;
          values.remove(key);
        } else {
          values.put(key, value);
        }

        // track the change; removed entries carry the null marker
        cache.put(key, value);
      }
    } else {
      throw new IllegalArgumentException("incompatible value: " + value.getClass().getName());
    }
  }

  public final String[] keys() {
    // Size and enumeration are taken under the same lock that put holds while changing values, so
    // the array length matches the keys enumerated.
    synchronized (cache) {
      String[] keys = new String[ values.size()];
      Enumeration e = values.keys();
      for (int i = 0; i < keys.length; i++) {
        keys[i] = (String) e.nextElement();
      }
      return keys;
    }
  }


  public final void schedule() {
    // A zero delay makes the timer run flush as soon as it can, on the timer's thread.
    AppContext.app.getTimer().schedule(new RunnableTimerTask(this), 0L);
  }

  /**
   * call whenever there is an important modification, so everything gets saved.
   */
  public abstract void flush();

  /**
   * reads one record: a key followed by a typed value.
   *
   * <br><pre>
   * record: key length, key bytes, 8-bit type marker, value
   *
   * 0 integer:      value length, int value
   * 1 long:         value length, long value
   * 2 string:       value length, string bytes (decrypted if a cipher is given)
   * 3 bytes:        value length, bytes (decrypted if a cipher is given)
   * 4 string array: see readStrings
   * 5 table:        see readTable
   *</pre>
   */
  public static final Object[] readRecord(ByteBufferInputStream bin, Cipher transform) throws CodedException2, IOException, FormatException {
    // Values are read straight from the stream's backing array at its current position, then
    // skipped by their stored length. So the stream's buffer must hold the whole record, and for
    // ints and longs the stored length (4 or 8 when written by writeRecord) decides how far the
    // stream moves.
    byte[] data = bin.getBuffer();

    int nameLength = ByteCodec.readInt(bin);
    String name = ByteCodec.decodeString(data, bin.getPosition(), nameLength);
    bin.skip(nameLength);

    Object value = null;

    // The one-byte type marker is read from the array and then skipped by hand.
    byte valueType = data[bin.getPosition()];
    bin.skip(1L);
    switch (valueType) {
      case 0:
        int i1Length = ByteCodec.readInt(bin);
        value = new Integer(ByteCodec.getInt(data, bin.getPosition()));
        bin.skip(i1Length);
        break;
      case 1:
        int l1Length = ByteCodec.readInt(bin);

        value = new Long(ByteCodec.getLong(data, bin.getPosition()));
        bin.skip(l1Length);
        break;
      case 2:
        int s1Length = ByteCodec.readInt(bin);
        if (transform != null) {
          // The decrypted bytes can differ in length from the stored ones, so the string is
          // decoded over the whole decrypted array.
          byte[] dtaenc = transform.decrypt(data, bin.getPosition(), s1Length);
          value = ByteCodec.decodeString(dtaenc, 0, dtaenc.length);
        } else {
          value = ByteCodec.decodeString(data, bin.getPosition(), s1Length);
        }
        bin.skip(s1Length);
        break;
      case 3:
        int b1Length = ByteCodec.readInt(bin);
        // A zero-length byte value is copied without decrypting, which gives an empty array even
        // when a cipher is set.
        if ((transform != null) && (b1Length > 0)) {

          value = transform.decrypt(data, bin.getPosition(), b1Length);
        } else {
          byte buf[] = new byte[b1Length];
          System.arraycopy(data, bin.getPosition(), buf, 0, buf.length);

          value = buf;
        }
        bin.skip(b1Length);
        break;

      case 4:
        value = readStrings(bin, transform);
        break;

      case 5:
        value = readTable(bin, transform);
        break;
      default:
        throw new RuntimeException("data corrupt, or unknown type: " + valueType);
    }
    // Result is a two-element array, the key first and then the value.
    Object[] kv = new Object[2];
    kv[0] = name;
    kv[1] = value;
    return kv;
  }


  /**
   * writes one record: the key followed by the typed value.
   */
  public static final void writeRecord(String key, Object value, ByteBuffer r, Cipher transform) throws CodedException2, IOException, FormatException {
    // The key is written unencrypted with its length, then one type marker matching readRecord: 2
    // string, 0 int, 1 long, 3 bytes, 5 table, 4 string array.
    byte[] keyEncoded = ByteCodec.encode(key);
    ByteCodec.writeInt(keyEncoded.length, r);
    r.write(keyEncoded);

    Object first = null;
    if (value instanceof String) {
      r.write(2);
      byte[] sbytes2 = ByteCodec.encode(((String) value));

      if (transform != null) {
        sbytes2 = transform.encrypt(sbytes2, 0, sbytes2.length);
      }

      ByteCodec.writeInt(sbytes2.length, r);
      r.write(sbytes2);

    } else if (value instanceof Integer) {
      r.write(0);
      // An Integer is written with a length prefix of 4, e.g. 7 becomes key length, key, 0, length
      // 4, then the four value bytes.
      byte[] intBuf = new byte[4];
      ByteCodec.putInt(((Integer) value).intValue(), intBuf, 0);
      ByteCodec.writeInt(intBuf.length, r);
      r.write(intBuf);
    } else if (value instanceof Long) {
      r.write(1);
      byte[] longBuf = new byte[8];
      ByteCodec.putLong(((Long) value).longValue(), longBuf, 0);

      ByteCodec.writeInt(longBuf.length, r);
      r.write(longBuf);
    } else if (value instanceof byte[]) {
      r.write(3);
      byte[] bytesBuf = (byte[]) value;
      if (transform != null) {
        bytesBuf = transform.encrypt(bytesBuf, 0, bytesBuf.length);
      }

      ByteCodec.writeInt(bytesBuf.length, r);
      r.write(bytesBuf);

    } else if (value instanceof Hashtable) {

      r.write(5);
      writeTable((Hashtable) value, r, transform);

    } else if (value instanceof String[]) {
      r.write(4);
      writeStrings((String[]) value, r, transform);
    } else {
      throw new RuntimeException("invalid type " + value.getClass().getName());
    }


  }


  public static final void writeTable(Hashtable t, ByteBuffer r, Cipher transform) throws IOException, CodedException2, FormatException {
    // Writes version byte 1, the entry count, then each entry as a full record under the same
    // cipher, so tables nest to any depth.
    Enumeration keys = t.keys();
    int count = t.size();
    // version byte
    r.write(1);
    ByteCodec.writeInt(count, r);

    for (int i = 0; i < count; i++) {
      String key = (String) keys.nextElement();
      writeRecord(key, t.get(key), r, transform);
    }
  }

  /**
   * The version byte is skipped without being checked. A negative count gives an empty table, and
   * otherwise the capacity is set to twice the count.
   */
  public static final Hashtable readTable(ByteBufferInputStream bin, Cipher transform) throws IOException, CodedException2, FormatException {
    // skip version byte
    bin.skip(1L);

    int count = ByteCodec.readInt(bin);

    if (count < 0)
      return new Hashtable(4);

    Hashtable t = new Hashtable(count * 2);

    for (int i = 0; i < count; i++) {

      Object recordDta[] = readRecord(bin, transform);

      t.put(recordDta[0], recordDta[1]);
    }
    return t;
  }


  /**
   * With a cipher, the length-prefixed block is skipped on the caller's stream first, so that
   * stream ends after the block. The count and strings are then parsed from a new stream over the
   * decrypted bytes.
   */
  public static final String[] readStrings(ByteBufferInputStream bin, Cipher transform) throws IOException, FormatException {

    // skip version byte
    bin.skip(1L);

    // with a cipher the count and strings are one encrypted block
    if (transform != null) {
      int length = ByteCodec.readInt(bin);
      int pos = bin.getPosition();
      bin.skip(length);
      byte[] data = bin.getBuffer();
      byte[] dtaenc = transform.decrypt(data, pos, length);
      bin = new ByteBufferInputStream(dtaenc);
    }

    int count = ByteCodec.readInt(bin);

    if (count < 0)
      return new String[0];

    String[] strings = new String[count];

    for (int i = 0; i < count; i++) {
      int sLength = ByteCodec.readInt(bin);
      String s = ByteCodec.decodeString(bin.getBuffer(), bin.getPosition(), sLength);
      bin.skip(sLength);
      strings[i] = s;
    }
    return strings;
  }

  /**
   * writes a version byte, then the count and each string with its length;
   * with a cipher, count and strings are written as one encrypted, length prefixed block.
   *
   * @param stringa
   * @param r
   * @throws IOException
   */
  public static final void writeStrings(String[] stringa, ByteBuffer r, Cipher transform) throws IOException, FormatException {
    // A null array is written as count 0 and reads back as an empty array, not null.
    int count = (stringa == null ? 0 : stringa.length);

    r.write(1);

    if (transform != null) {
      ByteBuffer sizeBasket = new ByteBuffer(128);
      ByteCodec.writeInt(count, sizeBasket);

      for (int i = 0; i < count; i++) {
        byte[] string = ByteCodec.encode(stringa[i]);
        ByteCodec.writeInt(string.length, sizeBasket);
        sizeBasket.write(string);
      }

      // Only size() bytes are encrypted, since the backing array may be longer than what was
      // written.
      byte[] enc = transform.encrypt(sizeBasket.getBytes(), 0, sizeBasket.size());
      ByteCodec.writeInt(enc.length, r);
      r.write(enc);
    } else {
      ByteCodec.writeInt(count, r);
      for (int i = 0; i < count; i++) {
        byte[] string = ByteCodec.encode(stringa[i]);
        ByteCodec.writeInt(string.length, r);
        r.write(string);
      }
    }
  }

  /**
   * Runs when the timer task scheduled by schedule fires.
   */
  public void run() {
    flush();
  }
}
