/*
 * Wraps a block cipher chosen by a type code and also implements AES itself from lookup tables
 * loaded at runtime. The typed constructor fixes the block, key and IV sizes. init trims the key
 * and IV to those sizes, picks an engine (a cipher from AppContext, this object's own AES, or a
 * PrimaryEngine), wraps it in CipherAdapter or CtrCipher and initialises it. process then feeds
 * whole blocks through that engine. loadKey reads a length-prefixed classpath resource into a byte
 * array, and install pulls eleven typed arrays from such an array through findResource into static
 * fields shared by all instances.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds a cipher configured by type (0–7) and also a table-driven AES block transform. That
 * transform is used for types 0–2 and 4–6 when AppContext.app.getChannel gives no cipher. The
 * static tables must be filled by install before any key expansion or block processing.
 */
public final class KeyLoader implements SshCipher, BlockCipherEngine {
    /**
     * Type code 0–7 from the typed constructor, or -1 from the no-arg one; init chooses the engine
     * by it, and getBlockSize checks its sign.
     */
    private final int cipherType;
    /**
     * Bytes handed to the engine per step in process: 16 for the AES types, 8 for types 3 and 7.
     */
    private final int blockLength;
    /**
     * Longest key init keeps; longer keys are cut to this many bytes.
     */
    private final int keyLength;
    private final int ivLength;
    /**
     * Set by init and null before it, so calling process before init throws NullPointerException.
     */
    private BlockCipherEngine engine;
    /**
     * Shared by every instance and filled once by install. They stay null until then, so
     * expandKey and processBlock cannot run before it.
     */
    private static byte[] sBox = null;
    private static byte[] invSBox = null;
    /**
     * Round constants, read as rcon[j / n - 1] in expandKey.
     */
    private static int[] rcon = null;
    /**
     * Four encryption round tables; processBlock XORs one entry from each of them to make every
     * state word of a full round.
     */
    private static int[] encTable0 = null;
    private static int[] encTable1 = null;
    private static int[] encTable2 = null;
    private static int[] encTable3 = null;
    /**
     * Decryption counterparts of the encryption tables, used with invSBox for the last step.
     */
    private static int[] decTable0 = null;
    private static int[] decTable1 = null;
    private static int[] decTable2 = null;
    private static int[] decTable3 = null;
    /**
     * Set by expandKey to key words + 6, so 10, 12 or 14.
     */
    private int rounds;
    /**
     * rounds + 1 rows of four words each, filled by init(boolean, Params); processBlock refuses to
     * run while this is null.
     */
    private int[][] roundKeys = (int[][])null;
    /**
     * Selects the processBlock branch; decryption needs the converted round keys from the same
     * init call, so keys and direction always change together.
     */
    private boolean encrypting;
    
    public KeyLoader(final int cipher) {
        this.cipherType = cipher;
        // Each empty case falls through to the case below it, so 0/4, 1/5, 2/6 and 3/7 share
        // sizes; for example, type 5 gets a 16-byte IV and block and a 24-byte key. Any other
        // value throws before a field is set.
        switch (cipher) {
            case 0: {
            }
            case 4: {
                this.ivLength = 16;
                this.blockLength = 16;
                this.keyLength = 16;
                break;
            }
            case 1: {
            }
            case 5: {
                this.ivLength = 16;
                this.blockLength = 16;
                this.keyLength = 24;
                break;
            }
            case 2: {
            }
            case 6: {
                this.ivLength = 16;
                this.blockLength = 16;
                this.keyLength = 32;
                break;
            }
            case 3: {
            }
            case 7: {
                this.ivLength = 8;
                this.blockLength = 8;
                this.keyLength = 24;
                break;
            }
            default: {
                throw new IllegalArgumentException("invalid cipher");
            }
        }
    }
    
    @Override
    public int getBlockSize() {
        // Instances from the no-arg constructor (type -1) report 16 through getBlockSize2; typed
        // instances report ivLength, which equals blockLength for every type.
        return this.cipherType < 0 ? this.getBlockSize2() : this.ivLength;
    }
    
    @Override
    public int getIvSize() {
        return this.ivLength;
    }
    
    @Override
    public int getKeySize() {
        return this.keyLength;
    }
    
    /**
     * Keys and IVs longer than needed are cut to their first keyLength or ivLength bytes. Shorter
     * ones pass through unchanged, and for the AES types expandKey then rejects any length other
     * than 16, 24 or 32.
     */
    @Override
    public void init(int encrypt, byte[] array, byte[] array2) {
        // Example: a 20-byte IV for type 0 becomes its first 16 bytes. A null IV stays null and
        // later selects key-only parameters.
        if (array2 != null && array2.length > this.ivLength) {
            byte[] array3 = new byte[this.ivLength];
            System.arraycopy(array2, 0, array3, 0, array3.length);
            array2 = array3;
        }
        // Example: a 40-byte key for type 2 keeps bytes 0–31.
        if (array.length > this.keyLength) {
            byte[] array4 = new byte[this.keyLength];
            System.arraycopy(array, 0, array4, 0, array4.length);
            array = array4;
        }
        // The cipher from AppContext.app.getChannel takes precedence; the built-in engines are used
        // only when it returns null.
        final BlockCipherEngine cipher = AppContext.app.getChannel(this.cipherType);
        if (cipher != null) {
            // Types 0–3 wrap the supplied cipher in CipherAdapter and types 4–7 in CtrCipher; the
            // built-in branch below keeps the same split.
            switch (this.cipherType) {
                case 0:
                case 1:
                case 2:
                case 3: {
                	this.engine = new CipherAdapter(cipher);
                	break;
                }
                case 4: {
                }
                case 5: {
                }
                case 6: {
                }
                case 7: {
                	this.engine = new CtrCipher(cipher);
                	break;
                }
                default: {
                    throw new IllegalArgumentException("invalid cipher");
                }
            }
        }
        else {
            // Types 0–2 and 4–6 use this object's own AES transform. Types 3 and 7 use a
            // triple DES PrimaryEngine instead.
            switch (this.cipherType) {
                case 0:
                case 1:
                case 2: {
                	// This instance serves as its own AES engine, so the round keys and direction
                	// flag of this object are what processBlock uses.
                	this.engine = new CipherAdapter((BlockCipherEngine)this);
                	break;
                }
                case 3: {
                	this.engine = new CipherAdapter((BlockCipherEngine)new PrimaryEngine());
                	break;
                }
                case 4: {
                }
                case 5: {
                }
                case 6: {
                	this.engine = new CtrCipher((BlockCipherEngine)this);
                	break;
                }
                case 7: {
                	this.engine = new CtrCipher((BlockCipherEngine)new PrimaryEngine());
                	break;
                }
                default: {
                    throw new IllegalArgumentException("invalid cipher");
                }
            }
        }
        // The key holder goes to the engine alone when there is no IV, or together with the IV in
        // CipherIvParams otherwise.
        final ByteArrayHolder byteArrayHolder = new ByteArrayHolder(array);
        Params params;
        if (array2 != null) {
            params = new CipherIvParams(byteArrayHolder, array2);
        }
        else {
            params = (Params)byteArrayHolder;
        }
        // encrypt 0 selects encryption; any other value, such as 1, selects decryption.
        if (encrypt == 0) {
            this.engine.init(true, params);
        }
        else {
            this.engine.init(false, params);
        }
    }
    
    @Override
    public void process(final byte[] array, int i, int n, final byte[] array2, int n2) {
        final int blockSize = this.blockLength;
        // Only whole blocks are processed. With n = 40 and 16-byte blocks, blocks at i and i + 16
        // are written and the last 8 input bytes are left alone; any n smaller than one block
        // writes nothing. Input and output offsets advance in step.
        while (n >= blockSize) {
            this.engine.processBlock(array, i, array2, n2);
            n -= blockSize;
            i += blockSize;
            n2 += blockSize;
        }
    }
    
    /**
     * Gives the untyped instance the type -1, which makes getBlockSize answer 16 through
     * getBlockSize2; the size fields are only meaningful for typed instances.
     */
    public KeyLoader() {
        this.cipherType = -1;
        this.blockLength = -1;
        this.keyLength = -1;
        this.ivLength = -1;
    }
    
    public static void install(final byte[] array) throws IOException {
        // Runs once: a non-null sBox marks the tables as loaded, and later calls return at once,
        // even when given different data.
        if (KeyLoader.sBox != null) {
            return;
        }
        // Ids 0 and 1 must be byte entries (type 0) and ids 2–10 int entries (type 1). A missing
        // id gives an IOException, and a mismatched type gives a ClassCastException.
        KeyLoader.sBox = (byte[])findResource(0, array);
        KeyLoader.invSBox = (byte[])findResource(1, array);
        KeyLoader.rcon = (int[])findResource(2, array);
        KeyLoader.encTable0 = (int[])findResource(3, array);
        KeyLoader.encTable1 = (int[])findResource(4, array);
        KeyLoader.encTable2 = (int[])findResource(5, array);
        KeyLoader.encTable3 = (int[])findResource(6, array);
        KeyLoader.decTable0 = (int[])findResource(7, array);
        KeyLoader.decTable1 = (int[])findResource(8, array);
        KeyLoader.decTable2 = (int[])findResource(9, array);
        KeyLoader.decTable3 = (int[])findResource(10, array);
    }
    
    /**
     * Reads a 4-byte big-endian length and then that many bytes, and returns only those bytes. A
     * missing resource or a stream that ends early gives an IOException. Errors from close are
     * swallowed, so they never replace the result or an earlier exception.
     */
    public static byte[] loadKey() throws IOException {
        InputStream inputStream = null;
        try {
            if ((inputStream = KeyLoader.class.getResourceAsStream("/binarystuff")) == null) {
                throw new IOException("binary data not found.");
            }
            final byte[] array = new byte[4];
            readFully(array, inputStream);
            // Example: prefix bytes 00 00 01 00 allocate and read 256 bytes.
            final byte[] array2 = new byte[readInt(array, 0)];
            readFully(array2, inputStream);
            return array2;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (Exception ex) {}
            }
        }
    }
    
    /**
     * InputStream.read may return fewer bytes than asked, so this loops until the array is full;
     * -1 before that means the stream ended early. An empty array reads nothing.
     */
    static void readFully(final byte[] array, final InputStream inputStream) throws IOException {
        int length = array.length;
        int off = 0;
        while (length > 0) {
            final int n = inputStream.read(array, off, length);
            if (n == -1) {
                throw new IOException("EOF reading binary data.");
            }
            length -= n;
            off += n;
        }
    }
    
    // Table layout: entry count byte, then per entry id (int), type (byte), length (int), offset (int).
    public static Object findResource(final int n, final byte[] array) throws IOException {
        // The count is one unsigned byte, so there are at most 255 entries. Each entry takes 13
        // bytes, so entry k starts at 1 + 13k.
        final int count = array[0] & 0xFF;
        int pos = 1;
        for (int k = 0; k < count; ++k) {
            final int id = readInt(array, pos);
            pos += 4;
            // The first entry with a matching id wins. length counts elements, not bytes: a type 1
            // entry of length 256 reads 1024 bytes from offset, and type 2 reads 8 bytes per
            // element.
            if (id == n) {
                final int type = array[pos++] & 0xFF;
                final int length = readInt(array, pos);
                pos += 4;
                int offset = readInt(array, pos);
                pos += 4;
                if (type == 0) {
                    final byte[] bytes = new byte[length];
                    System.arraycopy(array, offset, bytes, 0, length);
                    return bytes;
                }
                if (type == 1) {
                    final int[] ints = new int[length];
                    for (int m = 0; m < length; ++m) {
                        ints[m] = readInt(array, offset);
                        offset += 4;
                    }
                    return ints;
                }
                if (type == 2) {
                    final long[] longs = new long[length];
                    for (int m = 0; m < length; ++m) {
                        longs[m] = readLong(array, offset);
                        offset += 8;
                    }
                    return longs;
                }
                throw new IOException("invalid type");
            }
            // A non-matching entry skips its type byte, length and offset (9 bytes) to reach the
            // next id.
            ++pos;
            pos += 4;
            pos += 4;
        }
        throw new IOException(new StringBuffer("resource not found: ").append(n).toString());
    }
    
    /**
     * Big-endian: the byte at n becomes the top 8 bits.
     */
    public static long readLong(final byte[] array, int n) {
        return (long)(array[n++] & 0xFF) << 56 | (long)(array[n++] & 0xFF) << 48 | (long)(array[n++] & 0xFF) << 40 | (long)(array[n++] & 0xFF) << 32 | (long)(array[n++] & 0xFF) << 24 | (long)(array[n++] & 0xFF) << 16 | (long)(array[n++] & 0xFF) << 8 | (long)(array[n++] & 0xFF);
    }
    
    /**
     * Big-endian: bytes 00 00 01 02 give 258. The table and the length prefix use this, while AES
     * state and key words are packed little-endian inline.
     */
    public static int readInt(final byte[] array, int n) {
        return (array[n++] & 0xFF) << 24 | (array[n++] & 0xFF) << 16 | (array[n++] & 0xFF) << 8 | (array[n++] & 0xFF);
    }
    
    private static final int rotateRight(final int n, final int n2) {
        // Java uses only the low five bits of an int shift count, so n << -n2 shifts left by 32 -
        // n2; for example, rotateRight(0x000000FF, 8) gives 0xFF000000.
        return n >>> n2 | n << -n2;
    }
    
    private static final int subWord(final int n) {
        // Replaces each byte through sBox in its own position. The top byte needs no mask because
        // the shift by 24 discards the sign-extended bits.
        return (KeyLoader.sBox[n & 0xFF] & 0xFF) | (KeyLoader.sBox[n >> 8 & 0xFF] & 0xFF) << 8 | (KeyLoader.sBox[n >> 16 & 0xFF] & 0xFF) << 16 | KeyLoader.sBox[n >> 24 & 0xFF] << 24;
    }
    
    /**
     * b true keeps the schedule for encryption; false converts the inner round keys for the
     * table-based decryption in processBlock.
     */
    private int[][] expandKey(final byte[] array, final boolean b) {
        final int n = array.length / 4;
        // The n * 4 check catches lengths that are not a multiple of 4: a 17-byte key gives n = 4,
        // but 16 != 17, so it throws. Nothing is changed before this check.
        if (n != 4 && n != 6 && n != 8 || n * 4 != array.length) {
            throw new IllegalArgumentException("Key length not 128/192/256 bits.");
        }
        this.rounds = n + 6;
        final int[][] array2 = new int[this.rounds + 1][4];
        int i = 0;
        int n2 = 0;
        final int length = array.length;
        // Key byte i becomes a byte of word i / 4, with the lowest key byte as the low byte; word
        // w is stored at row w >> 2, column w & 3.
        while (i < length) {
            array2[n2 >> 2][n2 & 0x3] = ((array[i] & 0xFF) | (array[i + 1] & 0xFF) << 8 | (array[i + 2] & 0xFF) << 16 | array[i + 3] << 24);
            i += 4;
            ++n2;
        }
        // Total words are (rounds + 1) * 4: 44, 52 or 60.
        final int n3 = this.rounds + 1 << 2;
        for (int j = n; j < n3; ++j) {
            int subWord = array2[j - 1 >> 2][j - 1 & 0x3];
            // At every n-th word, rotating a little-endian word right by 8 moves its first byte to
            // the top before substitution and the rcon XOR; with n = 4 and j = 8, rcon[1] is used.
            if (j % n == 0) {
                subWord = (subWord(rotateRight(subWord, 8)) ^ KeyLoader.rcon[j / n - 1]);
            }
            else if (n > 6 && j % n == 4) {
                subWord = subWord(subWord);
            }
            array2[j >> 2][j & 0x3] = (array2[j - n >> 2][j - n & 0x3] ^ subWord);
        }
        if (!b) {
            // Apply the inverse MixColumns to the inner round keys for decryption
            final int n4 = -2139062144;
            final int n5 = 2139062143;
            final int n6 = 27;
            // Only round keys 1 to rounds - 1 are converted; keys 0 and rounds are added directly
            // at the start and end of decryption, so they stay as expanded.
            for (int k = 1; k < this.rounds; ++k) {
                for (int l = 0; l < 4; ++l) {
                    final int n7 = array2[k][l];
                    // n8, n9 and n10 are the word with every byte multiplied by 2, 4 and 8: the
                    // first mask keeps each byte's top bit, the second its low seven bits for the
                    // shift, and a carried top bit is folded back as 27.
                    final int n8 = (n7 & n5) << 1 ^ n6 * ((n7 & n4) >>> 7);
                    final int n9 = (n8 & n5) << 1 ^ n6 * ((n8 & n4) >>> 7);
                    final int n10 = (n9 & n5) << 1 ^ n6 * ((n9 & n4) >>> 7);
                    // n11 is 9 times the word, so the result mixes 14 (2 ^ 4 ^ 8), 11, 13 and 9
                    // times the word at byte rotations 0, 8, 16 and 24.
                    final int n11 = n7 ^ n10;
                    array2[k][l] = (n8 ^ n9 ^ n10 ^ rotateRight(n8 ^ n11, 8) ^ rotateRight(n9 ^ n11, 16) ^ rotateRight(n11, 24));
                }
            }
        }
        return array2;
    }
    
    @Override
    public void init(final boolean encrypting, final Params params) {
        // Only a ByteArrayHolder is accepted. Null params throw NullPointerException from getClass
        // while the message is built.
        if (!(params instanceof ByteArrayHolder)) {
            throw new IllegalArgumentException(new StringBuffer("invalid parameter passed to AES init - ").append(params.getClass().getName()).toString());
        }
        // expandKey validates the key before changing any field, so a bad key length leaves an
        // earlier schedule and direction in place.
        this.roundKeys = this.expandKey(((ByteArrayHolder)params).getData(), encrypting);
        this.encrypting = encrypting;
    }
    
    public int getBlockSize2() {
        return 16;
    }
    
    @Override
    public int processBlock(final byte[] array, int n, final byte[] array2, int n2) {
        // Each call transforms exactly 16 bytes and returns 16; both buffers must hold 16 bytes
        // from their offsets.
        if (this.roundKeys == null) {
            throw new IllegalStateException("AES engine not initialised");
        }
        if (n + 16 > array.length) {
            throw new ChannelException("input buffer too short");
        }
        if (n2 + 16 > array2.length) {
            throw new ChannelException("output buffer too short");
        }
        // Input bytes are packed little-endian into four column words, the same way expandKey
        // packs the key.
        final int n3 = (array[n++] & 0xFF) | (array[n++] & 0xFF) << 8 | (array[n++] & 0xFF) << 16 | array[n++] << 24;
        final int n4 = (array[n++] & 0xFF) | (array[n++] & 0xFF) << 8 | (array[n++] & 0xFF) << 16 | array[n++] << 24;
        final int n5 = (array[n++] & 0xFF) | (array[n++] & 0xFF) << 8 | (array[n++] & 0xFF) << 16 | array[n++] << 24;
        final int n6 = (array[n++] & 0xFF) | (array[n++] & 0xFF) << 8 | (array[n++] & 0xFF) << 16 | array[n++] << 24;
        int n7;
        int n8;
        int n9;
        int n10;
        if (this.encrypting) {
            final int[] encTable0 = KeyLoader.encTable0;
            final int[] encTable2 = KeyLoader.encTable1;
            final int[] encTable3 = KeyLoader.encTable2;
            final int[] encTable4 = KeyLoader.encTable3;
            final byte[] sBox = KeyLoader.sBox;
            final int[] array3 = this.roundKeys[0];
            // First, the state is XORed with round key 0.
            int n11 = n6 ^ array3[3];
            int n12 = n5 ^ array3[2];
            int n13 = n4 ^ array3[1];
            int n14 = n3 ^ array3[0];
            int n15 = 1;
            int[] array4 = this.roundKeys[n15];
            final int n16 = this.rounds - 1;
            // Two rounds per pass. With rounds = 10, passes start at n15 = 1, 3, 5 and 7 (rounds
            // 1–8), leaving n15 = 9 for the full round below and key 10 for the final one.
            while (n15 < n16) {
                // Output word c takes byte 0 from column c, byte 1 from c + 1, byte 2 from c + 2
                // and byte 3 from c + 3, wrapping around. The locals encTable2 to encTable4 hold
                // encTable1 to encTable3.
                final int n17 = encTable0[n14 & 0xFF] ^ encTable2[n13 >> 8 & 0xFF] ^ encTable3[n12 >> 16 & 0xFF] ^ encTable4[n11 >> 24 & 0xFF] ^ array4[0];
                final int n18 = encTable0[n13 & 0xFF] ^ encTable2[n12 >> 8 & 0xFF] ^ encTable3[n11 >> 16 & 0xFF] ^ encTable4[n14 >> 24 & 0xFF] ^ array4[1];
                final int n19 = encTable0[n12 & 0xFF] ^ encTable2[n11 >> 8 & 0xFF] ^ encTable3[n14 >> 16 & 0xFF] ^ encTable4[n13 >> 24 & 0xFF] ^ array4[2];
                final int n20 = encTable0[n11 & 0xFF] ^ encTable2[n14 >> 8 & 0xFF] ^ encTable3[n13 >> 16 & 0xFF] ^ encTable4[n12 >> 24 & 0xFF] ^ array4[3];
                array4 = this.roundKeys[++n15];
                n14 = (encTable0[n17 & 0xFF] ^ encTable2[n18 >> 8 & 0xFF] ^ encTable3[n19 >> 16 & 0xFF] ^ encTable4[n20 >> 24 & 0xFF] ^ array4[0]);
                n13 = (encTable0[n18 & 0xFF] ^ encTable2[n19 >> 8 & 0xFF] ^ encTable3[n20 >> 16 & 0xFF] ^ encTable4[n17 >> 24 & 0xFF] ^ array4[1]);
                n12 = (encTable0[n19 & 0xFF] ^ encTable2[n20 >> 8 & 0xFF] ^ encTable3[n17 >> 16 & 0xFF] ^ encTable4[n18 >> 24 & 0xFF] ^ array4[2]);
                n11 = (encTable0[n20 & 0xFF] ^ encTable2[n17 >> 8 & 0xFF] ^ encTable3[n18 >> 16 & 0xFF] ^ encTable4[n19 >> 24 & 0xFF] ^ array4[3]);
                array4 = this.roundKeys[++n15];
            }
            final int n21 = encTable0[n14 & 0xFF] ^ encTable2[n13 >> 8 & 0xFF] ^ encTable3[n12 >> 16 & 0xFF] ^ encTable4[n11 >> 24 & 0xFF] ^ array4[0];
            final int n22 = encTable0[n13 & 0xFF] ^ encTable2[n12 >> 8 & 0xFF] ^ encTable3[n11 >> 16 & 0xFF] ^ encTable4[n14 >> 24 & 0xFF] ^ array4[1];
            final int n23 = encTable0[n12 & 0xFF] ^ encTable2[n11 >> 8 & 0xFF] ^ encTable3[n14 >> 16 & 0xFF] ^ encTable4[n13 >> 24 & 0xFF] ^ array4[2];
            final int n24 = encTable0[n11 & 0xFF] ^ encTable2[n14 >> 8 & 0xFF] ^ encTable3[n13 >> 16 & 0xFF] ^ encTable4[n12 >> 24 & 0xFF] ^ array4[3];
            final int[] array5 = this.roundKeys[++n15];
            // The last round uses only sBox and the final round key, with no table mixing.
            n7 = ((sBox[n21 & 0xFF] & 0xFF) ^ (sBox[n22 >> 8 & 0xFF] & 0xFF) << 8 ^ (sBox[n23 >> 16 & 0xFF] & 0xFF) << 16 ^ sBox[n24 >> 24 & 0xFF] << 24 ^ array5[0]);
            n8 = ((sBox[n22 & 0xFF] & 0xFF) ^ (sBox[n23 >> 8 & 0xFF] & 0xFF) << 8 ^ (sBox[n24 >> 16 & 0xFF] & 0xFF) << 16 ^ sBox[n21 >> 24 & 0xFF] << 24 ^ array5[1]);
            n9 = ((sBox[n23 & 0xFF] & 0xFF) ^ (sBox[n24 >> 8 & 0xFF] & 0xFF) << 8 ^ (sBox[n21 >> 16 & 0xFF] & 0xFF) << 16 ^ sBox[n22 >> 24 & 0xFF] << 24 ^ array5[2]);
            n10 = ((sBox[n24 & 0xFF] & 0xFF) ^ (sBox[n21 >> 8 & 0xFF] & 0xFF) << 8 ^ (sBox[n22 >> 16 & 0xFF] & 0xFF) << 16 ^ sBox[n23 >> 24 & 0xFF] << 24 ^ array5[3]);
        }
        else {
            final int[] decTable0 = KeyLoader.decTable0;
            final int[] decTable2 = KeyLoader.decTable1;
            final int[] decTable3 = KeyLoader.decTable2;
            final int[] decTable4 = KeyLoader.decTable3;
            final byte[] invSBox = KeyLoader.invSBox;
            // Decryption starts from the last round key and walks the schedule downward.
            final int[] array6 = this.roundKeys[this.rounds];
            int n25 = n6 ^ array6[3];
            int n26 = n5 ^ array6[2];
            int n27 = n4 ^ array6[1];
            int n28 = n3 ^ array6[0];
            int n29 = this.rounds - 1;
            int[] array7 = this.roundKeys[n29];
            // With rounds = 10, passes run at n29 = 9, 7, 5 and 3, leaving key 1 for the full
            // round below and key 0 for the invSBox step.
            while (n29 > 1) {
                // Byte 1 of each output word comes from the previous column (wrapping), byte 2
                // from two back and byte 3 from three back, the reverse of the encryption order.
                final int n30 = decTable0[n28 & 0xFF] ^ decTable2[n25 >> 8 & 0xFF] ^ decTable3[n26 >> 16 & 0xFF] ^ decTable4[n27 >> 24 & 0xFF] ^ array7[0];
                final int n31 = decTable0[n27 & 0xFF] ^ decTable2[n28 >> 8 & 0xFF] ^ decTable3[n25 >> 16 & 0xFF] ^ decTable4[n26 >> 24 & 0xFF] ^ array7[1];
                final int n32 = decTable0[n26 & 0xFF] ^ decTable2[n27 >> 8 & 0xFF] ^ decTable3[n28 >> 16 & 0xFF] ^ decTable4[n25 >> 24 & 0xFF] ^ array7[2];
                final int n33 = decTable0[n25 & 0xFF] ^ decTable2[n26 >> 8 & 0xFF] ^ decTable3[n27 >> 16 & 0xFF] ^ decTable4[n28 >> 24 & 0xFF] ^ array7[3];
                array7 = this.roundKeys[--n29];
                n28 = (decTable0[n30 & 0xFF] ^ decTable2[n33 >> 8 & 0xFF] ^ decTable3[n32 >> 16 & 0xFF] ^ decTable4[n31 >> 24 & 0xFF] ^ array7[0]);
                n27 = (decTable0[n31 & 0xFF] ^ decTable2[n30 >> 8 & 0xFF] ^ decTable3[n33 >> 16 & 0xFF] ^ decTable4[n32 >> 24 & 0xFF] ^ array7[1]);
                n26 = (decTable0[n32 & 0xFF] ^ decTable2[n31 >> 8 & 0xFF] ^ decTable3[n30 >> 16 & 0xFF] ^ decTable4[n33 >> 24 & 0xFF] ^ array7[2]);
                n25 = (decTable0[n33 & 0xFF] ^ decTable2[n32 >> 8 & 0xFF] ^ decTable3[n31 >> 16 & 0xFF] ^ decTable4[n30 >> 24 & 0xFF] ^ array7[3]);
                array7 = this.roundKeys[--n29];
            }
            final int n34 = decTable0[n28 & 0xFF] ^ decTable2[n25 >> 8 & 0xFF] ^ decTable3[n26 >> 16 & 0xFF] ^ decTable4[n27 >> 24 & 0xFF] ^ array7[0];
            final int n35 = decTable0[n27 & 0xFF] ^ decTable2[n28 >> 8 & 0xFF] ^ decTable3[n25 >> 16 & 0xFF] ^ decTable4[n26 >> 24 & 0xFF] ^ array7[1];
            final int n36 = decTable0[n26 & 0xFF] ^ decTable2[n27 >> 8 & 0xFF] ^ decTable3[n28 >> 16 & 0xFF] ^ decTable4[n25 >> 24 & 0xFF] ^ array7[2];
            final int n37 = decTable0[n25 & 0xFF] ^ decTable2[n26 >> 8 & 0xFF] ^ decTable3[n27 >> 16 & 0xFF] ^ decTable4[n28 >> 24 & 0xFF] ^ array7[3];
            final int[] array8 = this.roundKeys[0];
            n7 = ((invSBox[n34 & 0xFF] & 0xFF) ^ (invSBox[n37 >> 8 & 0xFF] & 0xFF) << 8 ^ (invSBox[n36 >> 16 & 0xFF] & 0xFF) << 16 ^ invSBox[n35 >> 24 & 0xFF] << 24 ^ array8[0]);
            n8 = ((invSBox[n35 & 0xFF] & 0xFF) ^ (invSBox[n34 >> 8 & 0xFF] & 0xFF) << 8 ^ (invSBox[n37 >> 16 & 0xFF] & 0xFF) << 16 ^ invSBox[n36 >> 24 & 0xFF] << 24 ^ array8[1]);
            n9 = ((invSBox[n36 & 0xFF] & 0xFF) ^ (invSBox[n35 >> 8 & 0xFF] & 0xFF) << 8 ^ (invSBox[n34 >> 16 & 0xFF] & 0xFF) << 16 ^ invSBox[n37 >> 24 & 0xFF] << 24 ^ array8[2]);
            n10 = ((invSBox[n37 & 0xFF] & 0xFF) ^ (invSBox[n36 >> 8 & 0xFF] & 0xFF) << 8 ^ (invSBox[n35 >> 16 & 0xFF] & 0xFF) << 16 ^ invSBox[n34 >> 24 & 0xFF] << 24 ^ array8[3]);
        }
        // Words are written back little-endian, matching the input packing.
        array2[n2++] = (byte)n7;
        array2[n2++] = (byte)(n7 >> 8);
        array2[n2++] = (byte)(n7 >> 16);
        array2[n2++] = (byte)(n7 >> 24);
        array2[n2++] = (byte)n8;
        array2[n2++] = (byte)(n8 >> 8);
        array2[n2++] = (byte)(n8 >> 16);
        array2[n2++] = (byte)(n8 >> 24);
        array2[n2++] = (byte)n9;
        array2[n2++] = (byte)(n9 >> 8);
        array2[n2++] = (byte)(n9 >> 16);
        array2[n2++] = (byte)(n9 >> 24);
        array2[n2++] = (byte)n10;
        array2[n2++] = (byte)(n10 >> 8);
        array2[n2++] = (byte)(n10 >> 16);
        array2[n2++] = (byte)(n10 >> 24);
        return 16;
    }
    
    @Override
    public void reset() {
    }
}
