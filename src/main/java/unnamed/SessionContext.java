package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH-2 transport of one session: version exchange, key exchange (diffie-hellman-group1-sha1
 * and diffie-hellman-group-exchange-sha1), host key check against the known hosts, encrypted and
 * MAC-checked packets with optional zlib, user authentication through the UserAuth methods,
 * and the loop that hands channel messages to the channels (run).
 */
public class SessionContext implements Runnable
{
    private static final Logger log = Logger.getLogger(SessionContext.class);

    /** client identification sent to the server */
    static final String CLIENT_VERSION = "SSH-2.0-J2ME_SFTP";

    /** Oakley group 2, the prime of diffie-hellman-group1-sha1, as a positive mpint */
    private static final byte[] GROUP1_P = SshKey.fromHex(
        "00FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1"
        + "29024E088A67CC74020BBEA63B139B22514A08798E3404DD"
        + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245"
        + "E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
        + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381"
        + "FFFFFFFFFFFFFFFF");

    /** group sizes asked for in the group exchange: min, preferred, max */
    static final int GEX_MIN = 1024;
    /**
     * These three values are also hashed in keyExchange; the request and the hash agree only
     * because both read these constants.
     */
    static final int GEX_PREFERRED = 2048;
    static final int GEX_MAX = 8192;

    /**
     * CIPHERS, CIPHER_KEY and CIPHER_BLOCK are parallel: index i gives the key and block length in
     * bytes of CIPHERS[i], e.g. aes192-cbc has a 24-byte key and a 16-byte block. The same index
     * is passed to KeyLoader.
     */
    private static final String[] CIPHERS = {
        "aes128-cbc", "aes192-cbc", "aes256-cbc", "3des-cbc",
        "aes128-ctr", "aes192-ctr", "aes256-ctr", "3des-ctr"};
    private static final int[] CIPHER_KEY = {16, 24, 32, 24, 16, 24, 32, 24};
    private static final int[] CIPHER_BLOCK = {16, 16, 16, 8, 16, 16, 16, 8};

    // setup
    SshConfig keyStore;
    private String username;
    private String host;
    private int port = 22;
    private ConfigNode config;

    /** the packet that the authentication methods share */
    ChannelRequest connection;
    volatile boolean keepAliveActive = false;
    private int keepAliveInterval = 0;

    private Packet io;
    private volatile boolean connected = false;
    private boolean authenticated = false;
    private Thread thread;

    // key exchange state
    private byte[] V_S;
    /**
     * The version without CR LF, as it enters the exchange hash; connect sends it followed by CR
     * LF.
     */
    private byte[] V_C = ByteCodec.encode(CLIENT_VERSION);
    private byte[] I_C;
    private byte[] I_S;
    private byte[] sessionId;
    private boolean inKex = false;
    private final Object kexLock = new Object();
    private LoginInfo loginInfo;

    // packet protection
    private final Object writeLock = new Object();
    private int seqi = 0;
    private int seqo = 0;
    private SshCipher readCipher;
    private SshCipher writeCipher;
    /**
     * Until the first NEWKEYS, packets are plain and read and written in 8-byte units with no MAC.
     */
    private int readBlock = 8;
    private int writeBlock = 8;
    private Hmac readMac;
    private Hmac writeMac;
    private int readMacLen = 0;
    private int writeMacLen = 0;
    /**
     * 20 bytes holds the longest MAC here; MD5 MACs give 16, and the -96 variants send only 12.
     */
    private byte[] readMacBuf = new byte[20];
    private byte[] readMacCheck = new byte[20];
    private byte[] writeMacBuf = new byte[20];
    private ZlibStream inflater;
    private ZlibStream deflater;
    private boolean delayedCompression = false;
    private String[] pendingCompression;
    /**
     * zlib output scratch; a larger payload passes through in several 4096-byte rounds.
     */
    private byte[] zbuf = new byte[4096];
    private byte[] zbufOut = new byte[4096];

    /**
     * Read buffer for the connect thread; readPacket grows it when a packet is larger.
     */
    private final Transport readBuf = new Transport(1024 * 35);
    private final DigestRandom random = new DigestRandom();

    public SessionContext(SshConfig conf)
    {
        this.keyStore = conf;
        this.connection = new ChannelRequest(new Transport());
        // The clock only seeds the random source that supplies the KEXINIT cookie and the packet
        // padding.
        random.writeLong(System.currentTimeMillis());
    }

    public void setUsername(String user)
    {
        this.username = user;
    }

    public String getUser()
    {
        return username;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getHost()
    {
        return host;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void setConfig(ConfigNode config)
    {
        this.config = config;
    }

    public byte[] getSessionId()
    {
        return sessionId;
    }

    public boolean isConnected()
    {
        return connected;
    }

    //-------------------------------------------------------------------------
    // connect

    /**
     * Runs the transport and the user authentication over the given streams; sec is the time
     * allowed for the server's version line, in seconds. On return the dispatch thread runs.
     */
    public void connect(InputStream in, OutputStream out, LoginInfo info, int sec) throws Exception
    {
        // A session connects once; a second connect while connected throws.
        if (connected)
        {
            throw new SshException("session is already connected");
        }
        this.loginInfo = info;
        io = new Packet();
        io.setInput(in);
        io.setOutput(out);
        // Set before the first packet because writeRaw refuses to send while disconnected.
        connected = true;
        try
        {
            byte[] hello = ByteCodec.encode(CLIENT_VERSION + "\r\n");
            io.writeBytes(hello, 0, hello.length);
            readVersion(sec);
            if (log.isDebugEnabled())
            {
                log.debug("server version: " + ByteCodec.decode(V_S));
            }
            info.setStatus("key exchange");
            // Our KEXINIT goes out before the server's is read; both payloads are kept for the
            // exchange hash.
            sendKexInit();
            Transport buf = readPacket(readBuf);
            // The first packet after the version lines must be the server's KEXINIT (20).
            if (buf.getCommand() != 20)
            {
                throw new SshException("invalid protocol: " + buf.getCommand());
            }
            keyExchange(buf);

            info.setStatus("authentication");
            authenticate(info);
            authenticated = true;
            if (delayedCompression)
            {
                startCompression(pendingCompression);
            }
            // The dispatch thread starts only after authentication; until then every packet is
            // read on the calling thread.
            thread = new Thread(this);
            thread.start();
            if (keepAliveInterval > 0)
            {
                new KeepAliveTask(this, true).run();
            }
        }
        catch (Exception e)
        {
            if (log.isDebugEnabled())
            {
                log.debug("connect failed: " + e);
            }
            // Any failure closes the streams and clears connected before the error is rethrown.
            closeTransport();
            throw e;
        }
    }

    /**
     * Reads lines until the server's "SSH-" line; other lines before it are allowed by the
     * protocol.
     */
    private void readVersion(int sec) throws IOException, SshException
    {
        // Bytes past 256 in a line are dropped, but the line is still read up to its LF.
        byte[] line = new byte[256];
        // sec of 0 or less means 20 seconds; e.g. sec 5 gives a deadline 5000 ms from now.
        long end = System.currentTimeMillis() + (sec > 0 ? sec : 20) * 1000L;
        while (true)
        {
            int n = 0;
            while (true)
            {
                int c = io.readByte();
                if (c < 0)
                {
                    throw new SshException("connection closed by peer");
                }
                if (c == '\n')
                {
                    break;
                }
                if (n < line.length)
                {
                    line[n++] = (byte) c;
                }
            }
            // A trailing CR is dropped, so both CR LF and a bare LF end a line.
            if (n > 0 && line[n - 1] == '\r')
            {
                n--;
            }
            if (n >= 4 && line[0] == 'S' && line[1] == 'S' && line[2] == 'H' && line[3] == '-')
            {
                V_S = new byte[n];
                System.arraycopy(line, 0, V_S, 0, n);
                String v = ByteCodec.decode(V_S);
                // SSH-1.99 also speaks SSH-2 and is accepted; any other version is refused.
                if (!v.startsWith("SSH-2.0-") && !v.startsWith("SSH-1.99-"))
                {
                    throw new SshException("invalid server version: " + v);
                }
                return;
            }
            // The deadline is checked only after a whole line that is not the version line.
            if (System.currentTimeMillis() > end)
            {
                throw new SshException("timeout waiting for the server version");
            }
        }
    }

    //-------------------------------------------------------------------------
    // key exchange

    private void sendKexInit() throws Exception
    {
        // Set before the packet is built, so write() from other threads waits until keyExchange
        // clears it after NEWKEYS.
        synchronized (kexLock)
        {
            inKex = true;
        }
        Transport buf = new Transport();
        ChannelRequest packet = new ChannelRequest(buf);
        packet.beginPacket();
        buf.putByte((byte) 20);
        // 16 random cookie bytes, as the KEXINIT format requires.
        byte[] cookie = new byte[16];
        random.read(cookie);
        buf.putByte(cookie);
        buf.append(ByteCodec.encode(keyStore.getProperty("kex")));
        buf.append(ByteCodec.encode(keyStore.getProperty("server_host_key")));
        // The cipher lists keep only names that have an engine, so the offer never names a cipher
        // that cannot be installed.
        buf.append(ByteCodec.encode(supportedCiphers(keyStore.getProperty("cipher.c2s"))));
        buf.append(ByteCodec.encode(supportedCiphers(keyStore.getProperty("cipher.s2c"))));
        buf.append(ByteCodec.encode(keyStore.getProperty("mac.c2s")));
        buf.append(ByteCodec.encode(keyStore.getProperty("mac.s2c")));
        buf.append(ByteCodec.encode(keyStore.getProperty("compression.c2s")));
        buf.append(ByteCodec.encode(keyStore.getProperty("compression.s2c")));
        buf.append(ByteCodec.encode(keyStore.getProperty("lang.c2s")));
        buf.append(ByteCodec.encode(keyStore.getProperty("lang.s2c")));
        // first_kex_packet_follows is FALSE and the reserved word is 0.
        buf.putByte((byte) 0);
        buf.putInt(0);
        // I_C is the payload from the message code at byte 5 up to here, before writeRaw adds
        // padding; the exchange hash needs exactly these bytes.
        I_C = new byte[buf.index - 5];
        System.arraycopy(buf.data, 5, I_C, 0, I_C.length);
        writeRaw(packet);
    }

    /**
     * The ciphers of the list that an engine exists for; when none is left (every cipher setting
     * off) all of them are offered.
     */
    static String supportedCiphers(String list)
    {
        StringBuffer sb = new StringBuffer();
        // A null list counts as empty and so yields the full default list.
        String[] names = split(list == null ? "" : list);
        for (int i = 0; i < names.length; i++)
        {
            if (cipherIndex(names[i]) >= 0)
            {
                if (sb.length() > 0)
                {
                    sb.append(',');
                }
                sb.append(names[i]);
            }
        }
        if (sb.length() == 0)
        {
            // The default puts the CTR modes first, unlike the order of CIPHERS.
            return "aes128-ctr,aes192-ctr,aes256-ctr,3des-ctr,aes128-cbc,aes192-cbc,aes256-cbc,3des-cbc";
        }
        return sb.toString();
    }

    private static int cipherIndex(String name)
    {
        for (int i = 0; i < CIPHERS.length; i++)
        {
            if (CIPHERS[i].equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits on commas and drops empty names, e.g. "a,,b," gives [a, b] and "" gives an empty
     * array.
     */
    static String[] split(String list)
    {
        ObjectList parts = new ObjectList();
        int start = 0;
        while (start <= list.length())
        {
            int end = list.indexOf(',', start);
            if (end < 0)
            {
                end = list.length();
            }
            if (end > start)
            {
                parts.add(list.substring(start, end));
            }
            start = end + 1;
        }
        String[] a = new String[parts.size()];
        parts.toArray(a);
        return a;
    }

    /**
     * First algorithm of the client list that the server also lists.
     */
    static String choose(String client, String server) throws SshException
    {
        String[] c = split(client);
        String[] s = split(server);
        // Client order wins: client "a,b" with server "b,a" gives "a".
        for (int i = 0; i < c.length; i++)
        {
            for (int j = 0; j < s.length; j++)
            {
                if (c[i].equals(s[j]))
                {
                    return c[i];
                }
            }
        }
        throw new SshException("algorithm negotiation fail: " + client + " / " + server);
    }

    /**
     * Runs one key exchange after the server's KEXINIT (in buf); our KEXINIT has been sent.
     */
    private void keyExchange(Transport buf) throws Exception
    {
        buf.rewind();
        buf.getInt();
        buf.getByte();
        // I_S is the server's payload from the message code to the end, with the padding excluded,
        // as the hash needs it.
        I_S = new byte[buf.index - 5];
        System.arraycopy(buf.data, 5, I_S, 0, I_S.length);
        // Skips the message code and the 16-byte cookie before the ten name lists.
        buf.getByte();
        buf.getByte(new byte[16], 0, 16);
        // Ten lists: kex, host key, then cipher, MAC, compression and language, each
        // client-to-server before server-to-client. The first_kex_packet_follows flag after them
        // is not read.
        String[] server = new String[10];
        for (int i = 0; i < 10; i++)
        {
            server[i] = ByteCodec.decode(buf.getString());
        }
        // The language lists (8 and 9) are read but never negotiated, so those slots stay null.
        String[] guess = new String[10];
        // choose throws when a pair of lists has no name in common, which aborts the exchange.
        guess[0] = choose(keyStore.getProperty("kex"), server[0]);
        guess[1] = choose(keyStore.getProperty("server_host_key"), server[1]);
        guess[2] = choose(supportedCiphers(keyStore.getProperty("cipher.c2s")), server[2]);
        guess[3] = choose(supportedCiphers(keyStore.getProperty("cipher.s2c")), server[3]);
        guess[4] = choose(keyStore.getProperty("mac.c2s"), server[4]);
        guess[5] = choose(keyStore.getProperty("mac.s2c"), server[5]);
        guess[6] = choose(keyStore.getProperty("compression.c2s"), server[6]);
        guess[7] = choose(keyStore.getProperty("compression.s2c"), server[7]);
        if (log.isDebugEnabled())
        {
            log.debug("kex: " + guess[0] + " " + guess[1] + " " + guess[2] + " " + guess[4] + " "
                + guess[6]);
        }

        DhKeyExchange dh = new DhKeyExchange();
        // The exchange hash starts with V_C, V_S, I_C and I_S; the host key, group values, e, f
        // and K follow below in the order the hash requires.
        Transport hash = new Transport();
        hash.append(V_C);
        hash.append(V_S);
        hash.append(I_C);
        hash.append(I_S);
        byte[] p;
        byte[] g;
        Transport out = new Transport(2048);
        ChannelRequest packet = new ChannelRequest(out);
        int replyCode;
        // Group exchange asks for a group of 1024 to 8192 bits, preferring 2048, and takes p and g
        // from the reply; otherwise the fixed group 2 prime with g = 2 is used.
        if (guess[0].equals("diffie-hellman-group-exchange-sha1"))
        {
            packet.beginPacket();
            out.putByte((byte) 34);
            out.putInt(GEX_MIN);
            out.putInt(GEX_PREFERRED);
            out.putInt(GEX_MAX);
            writeRaw(packet);
            buf = readPacket(readBuf);
            if (buf.getCommand() != 31)
            {
                throw new SshException("invalid protocol (group): " + buf.getCommand());
            }
            buf.getInt();
            buf.getByte();
            buf.getByte();
            p = buf.getMPInt();
            g = buf.getMPInt();
            // Code 31 is the group message in the exchange but the final reply in group1, so
            // replyCode tracks which is expected; our value then goes out as 32 or 30.
            replyCode = 33;
        }
        else
        {
            p = GROUP1_P;
            g = new byte[] {2};
            replyCode = 31;
        }
        dh.setP(p);
        dh.setG(g);
        dh.reset();
        byte[] e = dh.getPublicKey();
        packet.beginPacket();
        out.putByte((byte) (replyCode == 33 ? 32 : 30));
        out.putMPInt(e);
        writeRaw(packet);

        buf = readPacket(readBuf);
        if (buf.getCommand() != replyCode)
        {
            throw new SshException("invalid protocol (reply): " + buf.getCommand());
        }
        buf.getInt();
        buf.getByte();
        buf.getByte();
        // K_S is the host key blob, f the server's public value, and sig the signature over the
        // exchange hash.
        byte[] K_S = buf.getString();
        byte[] f = buf.getMPInt();
        byte[] sig = buf.getString();
        dh.setF(f);
        // K is the shared secret; it goes into the hash and into key derivation as an mpint.
        byte[] K = dh.getK();

        hash.append(K_S);
        // For group exchange the hash also holds min, preferred, max, p and g, between K_S and e.
        if (replyCode == 33)
        {
            hash.putInt(GEX_MIN);
            hash.putInt(GEX_PREFERRED);
            hash.putInt(GEX_MAX);
            hash.putMPInt(p);
            hash.putMPInt(g);
        }
        hash.putMPInt(e);
        hash.putMPInt(f);
        hash.putMPInt(K);
        // The digest uses mode 1 of Md5Sha1Digest, the same mode newMac uses for MACs that are not
        // MD5.
        byte[] H = digest(hash.data, 0, hash.index);

        // The host key is checked before NEWKEYS is sent, so a failed check aborts before the new
        // keys are used.
        verifyHostKey(guess[1], K_S, H, sig);

        // NEWKEYS both ways
        packet.beginPacket();
        out.putByte((byte) 21);
        writeRaw(packet);
        buf = readPacket(readBuf);
        if (buf.getCommand() != 21)
        {
            throw new SshException("invalid protocol (newkeys): " + buf.getCommand());
        }
        // The session id is the first exchange's H and stays fixed across later re-keys; deriveKey
        // and the publickey signature use it.
        if (sessionId == null)
        {
            sessionId = H;
        }
        // Keys are installed only after the server's NEWKEYS, which was itself still read with the
        // old keys.
        installKeys(K, H, guess);
        // Clearing inKex wakes writers that are waiting in write().
        synchronized (kexLock)
        {
            inKex = false;
            kexLock.notifyAll();
        }
    }

    private static byte[] digest(byte[] b, int o, int l)
    {
        Md5Sha1Digest sha = new Md5Sha1Digest(1);
        sha.writeBytes(b, o, l);
        byte[] h = new byte[sha.size()];
        sha.readBytes(h, 0);
        return h;
    }

    /**
     * Checks the exchange hash signature with the server's key, then the key against the known
     * hosts.
     */
    private void verifyHostKey(String alg, byte[] K_S, byte[] H, byte[] sig) throws Exception
    {
        // K_S is wrapped with its length as the data end, so getString reads its leading type
        // name.
        Transport ks = new Transport(K_S);
        ks.index = K_S.length;
        String type = ByteCodec.decode(ks.getString());
        // The type inside the blob must equal the negotiated host key algorithm.
        if (!type.equals(alg))
        {
            throw new SshException("host key type mismatch: " + type);
        }
        boolean ok;
        if (type.equals("ssh-rsa"))
        {
            ok = SshKey.verifyRsa(H, SshKey.rsaSignatureFromBlob(sig), SshKey.rsaPublicFromBlob(K_S));
        }
        else
        {
            ok = SshKey.verifyDsa(H, SshKey.dssSignatureFromBlob(sig), SshKey.dssPublicFromBlob(K_S));
        }
        if (!ok)
        {
            throw new SshException("invalid host key signature");
        }
        KnownHosts hosts = keyStore.getKnownHosts();
        if (hosts != null)
        {
            hosts.check(knownHostName(), type, K_S, keyStore.getProperty("StrictHostKeyChecking"),
                loginInfo);
        }
    }

    /**
     * Host name as the known hosts list it: "[host]:port" for a port other than 22.
     */
    String knownHostName()
    {
        // E.g. host h with port 2222 gives "[h]:2222"; port 22, 0 or a negative port gives the
        // bare host.
        return port == 22 || port <= 0 ? host : "[" + host + "]:" + port;
    }

    /**
     * Key = HASH(K, H, x, session id), extended by HASH(K, H, key so far) until len bytes are
     * reached, then cut. E.g. len 32 with a 20-byte hash takes two rounds, 40 bytes, cut to 32.
     */
    private byte[] deriveKey(byte[] K, byte[] H, char x, int len)
    {
        Transport b = new Transport();
        b.putMPInt(K);
        // base marks the end of K, so each extension round rewrites from there.
        int base = b.index;
        b.putByte(H);
        b.putByte((byte) x);
        b.putByte(sessionId);
        byte[] key = digest(b.data, 0, b.index);
        while (key.length < len)
        {
            b.index = base;
            b.putByte(H);
            b.putByte(key);
            byte[] more = digest(b.data, 0, b.index);
            byte[] tmp = new byte[key.length + more.length];
            System.arraycopy(key, 0, tmp, 0, key.length);
            System.arraycopy(more, 0, tmp, key.length, more.length);
            key = tmp;
        }
        if (key.length > len)
        {
            byte[] tmp = new byte[len];
            System.arraycopy(key, 0, tmp, 0, len);
            key = tmp;
        }
        return key;
    }

    private void installKeys(byte[] K, byte[] H, String[] guess) throws Exception
    {
        // guess[2] and guess[3] came through supportedCiphers, so their index is never -1.
        int ci = cipherIndex(guess[2]);
        int si = cipherIndex(guess[3]);
        // Letters A to F select IV, key and MAC key, client-to-server before server-to-client;
        // lengths come from the cipher tables and the MAC name.
        byte[] ivC = deriveKey(K, H, 'A', CIPHER_BLOCK[ci]);
        byte[] ivS = deriveKey(K, H, 'B', CIPHER_BLOCK[si]);
        byte[] keyC = deriveKey(K, H, 'C', CIPHER_KEY[ci]);
        byte[] keyS = deriveKey(K, H, 'D', CIPHER_KEY[si]);
        int mcLen = macKeyLength(guess[4]);
        int msLen = macKeyLength(guess[5]);
        byte[] macC = deriveKey(K, H, 'E', mcLen);
        byte[] macS = deriveKey(K, H, 'F', msLen);

        SshCipher wc = new KeyLoader(ci);
        // Mode 0 on the write side, mode 1 on the read side: outgoing is encrypted, incoming
        // decrypted.
        wc.init(0, keyC, ivC);
        SshCipher rc = new KeyLoader(si);
        rc.init(1, keyS, ivS);
        Hmac wm = newMac(guess[4], macC);
        Hmac rm = newMac(guess[5], macS);

        // The write side is swapped under writeLock so no packet goes out with a half-changed key
        // set; the read side is used only by the thread that reads packets.
        synchronized (writeLock)
        {
            writeCipher = wc;
            writeBlock = CIPHER_BLOCK[ci];
            writeMac = wm;
            // -96 MACs send only the first 12 bytes of the full MAC.
            writeMacLen = guess[4].endsWith("-96") ? 12 : wm.getMacSize();
        }
        readCipher = rc;
        readBlock = CIPHER_BLOCK[si];
        readMac = rm;
        readMacLen = guess[5].endsWith("-96") ? 12 : rm.getMacSize();

        String[] comp = new String[] {guess[6], guess[7]};
        if (comp[0].equals("zlib@openssh.com") || comp[1].equals("zlib@openssh.com"))
        {
            if (authenticated)
            {
                startCompression(comp);
            }
            else
            {
                delayedCompression = true;
                pendingCompression = comp;
            }
        }
        if (comp[0].equals("zlib") || comp[1].equals("zlib"))
        {
            startCompression(comp);
        }
    }

    private void startCompression(String[] comp)
    {
        delayedCompression = false;
        synchronized (writeLock)
        {
            // Each direction starts only when its name is not none, and only once; a re-key keeps
            // streams that already exist.
            if (!comp[0].equals("none") && deflater == null)
            {
                deflater = new ZlibStream();
                deflater.initDeflate(6);
            }
        }
        if (!comp[1].equals("none") && inflater == null)
        {
            inflater = new ZlibStream();
            inflater.initInflate();
        }
    }

    private static int macKeyLength(String name)
    {
        // hmac-md5 and hmac-md5-96 use 16-byte keys; every other MAC is taken as the 20-byte kind.
        return name.startsWith("hmac-md5") ? 16 : 20;
    }

    private static Hmac newMac(String name, byte[] key)
    {
        Hmac mac = new Hmac(new Md5Sha1Digest(name.startsWith("hmac-md5") ? 0 : 1));
        mac.init(new ByteArrayHolder(key));
        return mac;
    }

    //-------------------------------------------------------------------------
    // authentication

    private void authenticate(LoginInfo info) throws Exception
    {
        // The shared connection packet, which PublicKeyAuth also writes into.
        Transport buf = connection.getTransport();
        connection.beginPacket();
        buf.putByte((byte) 5);
        buf.append(ByteCodec.encode("ssh-userauth"));
        write(connection);
        buf = readPacket(buf);
        if (buf.getCommand() != 6)
        {
            throw new SshException("invalid protocol (service): " + buf.getCommand());
        }

        // "none" tells which methods the server accepts
        connection.beginPacket();
        buf.putByte((byte) 50);
        buf.append(ByteCodec.encode(username));
        buf.append(ByteCodec.encode("ssh-connection"));
        buf.append(ByteCodec.encode("none"));
        write(connection);
        String methods = null;
        while (true)
        {
            buf = readPacket(buf);
            // The "none" request either succeeds outright (52) or fails (51) with the list of
            // methods to try.
            int cmd = buf.getCommand() & 0xff;
            if (cmd == 52)
            {
                return;
            }
            // Banners (53) are skipped here without being shown.
            if (cmd == 53)
            {
                continue;
            }
            if (cmd == 51)
            {
                buf.getInt();
                buf.getByte();
                buf.getByte();
                methods = ByteCodec.decode(buf.getString());
                break;
            }
            throw new SshException("invalid protocol (auth): " + cmd);
        }
        // Methods are tried in this fixed order, each only if the server lists it.
        String[] order = {"publickey", "keyboard-interactive", "password"};
        boolean canceled = false;
        for (int i = 0; i < order.length; i++)
        {
            // Commas on both sides force whole-name matches, e.g. "password" does not match
            // "password2".
            if (("," + methods + ",").indexOf("," + order[i] + ",") < 0)
            {
                continue;
            }
            UserAuth method;
            if (i == 0)
            {
                method = new PublicKeyAuth();
            }
            else if (i == 1)
            {
                method = new KeyboardInteractiveAuth();
            }
            else
            {
                method = new PasswordAuth();
            }
            try
            {
                if (method.init(this, info, config))
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("authenticated with " + order[i]);
                    }
                    return;
                }
            }
            catch (AuthMethodException e)
            {
                // A cancel moves on to the next method; it is reported only if no method succeeds.
                canceled = true;
            }
            catch (LabeledItem e)
            {
                // partial success: the server wants one more of the methods it names
                methods = e.getMessage();
                // After i++ the loop restarts at publickey, now with the server's new list.
                i = -1;
            }
        }
        if (canceled)
        {
            throw new SshException("Auth cancel");
        }
        throw new SshException("Auth fail");
    }

    //-------------------------------------------------------------------------
    // packets

    /**
     * Reads the next packet into buf (grown when needed); IGNORE, DEBUG and UNIMPLEMENTED are
     * skipped, DISCONNECT throws. The read position is 0: length, padding length, then the
     * message code at 5.
     */
    public Transport readPacket(Transport buf) throws Exception
    {
        while (true)
        {
            // The first block is read and decrypted alone because the length field is inside it.
            buf.reset();
            io.readBytes(buf.data, 0, readBlock);
            buf.index = readBlock;
            if (readCipher != null)
            {
                readCipher.process(buf.data, 0, readBlock, buf.data, 0);
            }
            int len = ((buf.data[0] & 0xff) << 24) | ((buf.data[1] & 0xff) << 16)
                | ((buf.data[2] & 0xff) << 8) | (buf.data[3] & 0xff);
            // The length must cover at least padding length and code, stay within 256 KB, and make
            // the packet a whole number of blocks; e.g. block 16 with len 28 gives 32 bytes.
            if (len < 5 || len > 256 * 1024 || (len + 4) % readBlock != 0)
            {
                throw new SshException("invalid packet length: " + len);
            }
            // need is the rest of the packet after the first block; e.g. len 60 with block 16
            // gives 64 - 16 = 48 more bytes.
            int need = len + 4 - readBlock;
            buf.ensureCapacity(need + readMacLen);
            if (need > 0)
            {
                io.readBytes(buf.data, readBlock, need);
                if (readCipher != null)
                {
                    readCipher.process(buf.data, readBlock, need, buf.data, readBlock);
                }
            }
            buf.index = len + 4;
            if (readMac != null)
            {
                // The MAC covers the 4-byte sequence number and the decrypted packet from length
                // through padding.
                readMac.reset();
                putInt(readMacBuf, seqi);
                readMac.update(readMacBuf, 0, 4);
                readMac.update(buf.data, 0, buf.index);
                readMac.doFinal(readMacCheck, 0);
                // Only readMacLen bytes are compared, so -96 MACs check the first 12 bytes.
                io.readBytes(readMacBuf, 0, readMacLen);
                for (int i = 0; i < readMacLen; i++)
                {
                    if (readMacBuf[i] != readMacCheck[i])
                    {
                        throw new SshException("MAC error");
                    }
                }
            }
            // Counts every packet, including the ones skipped below; int overflow wraps like the
            // protocol's uint32.
            seqi++;
            int pad = buf.data[4] & 0xff;
            // Drops the random padding, so the payload ends at len + 4 - pad.
            buf.index = len + 4 - pad;
            if (inflater != null)
            {
                // Decompression comes after the MAC check because the MAC covers the compressed
                // bytes.
                inflate(buf);
            }
            buf.offset = 0;
            int cmd = buf.getCommand() & 0xff;
            if (cmd == 1)
            {
                buf.getInt();
                buf.getByte();
                buf.getByte();
                int reason = buf.getInt();
                String text = ByteCodec.decode(buf.getString());
                connected = false;
                throw new SshException("SSH_MSG_DISCONNECT: " + reason + " " + text);
            }
            // IGNORE (2), UNIMPLEMENTED (3) and DEBUG (4) are dropped and the next packet read.
            if (cmd == 2 || cmd == 3 || cmd == 4)
            {
                continue;
            }
            return buf;
        }
    }

    private static void putInt(byte[] b, int v)
    {
        b[0] = (byte) (v >>> 24);
        b[1] = (byte) (v >>> 16);
        b[2] = (byte) (v >>> 8);
        b[3] = (byte) v;
    }

    /**
     * Replaces the payload after the 5-byte header with its inflated form, 4096 bytes at a time.
     */
    private void inflate(Transport buf) throws IOException
    {
        int plen = buf.index - 5;
        byte[] in = new byte[plen];
        System.arraycopy(buf.data, 5, in, 0, plen);
        inflater.nextIn = in;
        inflater.nextInIndex = 0;
        inflater.availIn = plen;
        buf.index = 5;
        while (true)
        {
            inflater.nextOut = zbuf;
            inflater.nextOutIndex = 0;
            inflater.availOut = zbuf.length;
            // Flush mode 1 is Z_PARTIAL_FLUSH; result 0 is Z_OK, and -5 (Z_BUF_ERROR) here only
            // means nothing more to inflate.
            int r = inflater.inflate(1);
            if (r != 0 && r != -5)
            {
                throw new IOException("inflate: " + r);
            }
            int n = zbuf.length - inflater.availOut;
            if (n > 0)
            {
                buf.putByte(zbuf, 0, n);
            }
            // Output space left over means all the input was used.
            if (inflater.availOut != 0 || r == -5)
            {
                break;
            }
        }
    }

    private void deflate(Transport buf)
    {
        int plen = buf.index - 5;
        byte[] in = new byte[plen];
        System.arraycopy(buf.data, 5, in, 0, plen);
        deflater.nextIn = in;
        deflater.nextInIndex = 0;
        deflater.availIn = plen;
        buf.index = 5;
        do
        {
            deflater.nextOut = zbufOut;
            deflater.nextOutIndex = 0;
            deflater.availOut = zbufOut.length;
            // A partial flush lets each packet decompress on its own, without waiting for the
            // next.
            deflater.deflate(1);
            buf.putByte(zbufOut, 0, zbufOut.length - deflater.availOut);
        }
        while (deflater.availOut == 0);
    }

    /**
     * Sends one packet; waits while a key exchange runs.
     */
    public void write(ChannelRequest packet) throws Exception
    {
        while (true)
        {
            // Polls every 100 ms so a session that goes down during a re-key is noticed.
            synchronized (kexLock)
            {
                if (!inKex)
                {
                    break;
                }
                if (!connected)
                {
                    throw new SshException("Session is down");
                }
                kexLock.wait(100);
            }
        }
        writeRaw(packet);
    }

    /**
     * Sends channel data of len bytes once the peer's window of ch allows it.
     */
    public void sendPacket(ChannelRequest packet, SshChannel ch, int len) throws Exception
    {
        synchronized (ch)
        {
            // The window is taken under the channel's lock before sending, so two senders cannot
            // spend the same window.
            while (ch.windowSize < len)
            {
                if (!connected || ch.isClosed())
                {
                    throw new SshException("channel closed");
                }
                ch.waiters++;
                try
                {
                    ch.wait(100);
                }
                finally
                {
                    ch.waiters--;
                }
            }
            ch.windowSize -= len;
        }
        write(packet);
    }

    private void writeRaw(ChannelRequest packet) throws Exception
    {
        synchronized (writeLock)
        {
            if (!connected)
            {
                throw new SshException("Session is down");
            }
            Transport buf = packet.getTransport();
            // Compression comes before padding and MAC, so both cover the compressed payload.
            if (deflater != null)
            {
                deflate(buf);
            }
            int bs = writeBlock;
            // Padding fills to a block multiple and is at least 4 bytes; e.g. block 8 and index 13
            // give 3, raised to 11 for 24 bytes in all.
            int pad = bs - (buf.index % bs);
            if (pad < 4)
            {
                pad += bs;
            }
            // Room for the padding plus up to 20 MAC bytes.
            buf.ensureCapacity(pad + 20);
            byte[] padding = new byte[pad];
            random.read(padding);
            buf.putByte(padding, 0, pad);
            // The length field excludes itself; the padding length goes in byte 4.
            putInt(buf.data, buf.index - 4);
            buf.data[4] = (byte) pad;
            int len = buf.index;
            if (writeMac != null)
            {
                writeMac.reset();
                putInt(writeMacBuf, seqo);
                writeMac.update(writeMacBuf, 0, 4);
                writeMac.update(buf.data, 0, len);
                // The MAC is taken over the plaintext together with the sequence number, before
                // encryption.
                writeMac.doFinal(writeMacBuf, 0);
            }
            if (writeCipher != null)
            {
                writeCipher.process(buf.data, 0, len, buf.data, 0);
            }
            if (writeMac != null)
            {
                buf.putByte(writeMacBuf, 0, writeMacLen);
            }
            // Incremented under writeLock, so sequence numbers follow the order on the wire.
            seqo++;
            io.writePacket(packet);
        }
    }

    //-------------------------------------------------------------------------
    // channels

    /**
     * A new channel of this session, not yet opened.
     */
    public SshChannel openChannel(String type) throws Exception
    {
        if (!connected)
        {
            throw new SshException("session is down");
        }
        SshChannel ch = SshChannel.createChannel(type);
        if (ch == null)
        {
            throw new SshException("unknown channel type: " + type);
        }
        ch.session = this;
        return ch;
    }

    private final ObjectList channelsOpen = new ObjectList();

    public int getChannelCount()
    {
        synchronized (channelsOpen)
        {
            return channelsOpen.size();
        }
    }

    void addChannel(SshChannel ch)
    {
        synchronized (channelsOpen)
        {
            if (!channelsOpen.contains(ch))
            {
                channelsOpen.add(ch);
            }
        }
    }

    public void forgetChannel(SshChannel ch)
    {
        synchronized (channelsOpen)
        {
            channelsOpen.remove(ch);
        }
    }

    /**
     * The dispatch loop: hands the channel messages to their channels until the session ends.
     */
    public void run()
    {
        // A buffer of its own, used only by this thread.
        Transport buf = new Transport(1024 * 35);
        ChannelRequest reply = new ChannelRequest(new Transport(512));
        Transport rb = reply.getTransport();
        try
        {
            while (connected)
            {
                buf = readPacket(buf);
                int cmd = buf.getCommand() & 0xff;
                // Skips length, padding length and code, so reads start at the message fields.
                buf.getInt();
                buf.getByte();
                buf.getByte();
                SshChannel ch;
                switch (cmd)
                {
                // A re-key started by the server: our KEXINIT goes first, then the exchange runs
                // on this thread while write() holds other senders back.
                case 20:
                    sendKexInit();
                    keyExchange(buf);
                    break;
                case 80:
                {
                    buf.getString();
                    int want = buf.getByte();
                    // Global requests are never served; REQUEST_FAILURE (82) is sent only when a
                    // reply is wanted.
                    if (want != 0)
                    {
                        reply.beginPacket();
                        rb.putByte((byte) 82);
                        write(reply);
                    }
                    break;
                }
                case 90:
                {
                    buf.getString();
                    int sender = buf.getInt();
                    // Every channel open from the server is refused with OPEN_FAILURE, reason 1.
                    reply.beginPacket();
                    rb.putByte((byte) 92);
                    rb.putInt(sender);
                    rb.putInt(1);
                    rb.append(ByteCodec.encode(""));
                    rb.append(ByteCodec.encode(""));
                    write(reply);
                    break;
                }
                case 91:
                    ch = SshChannel.findChannel(buf.getInt(), this);
                    if (ch != null)
                    {
                        // Field order: the server's channel id, the initial window, the maximum
                        // packet size.
                        int remote = buf.getInt();
                        ch.setWindowSize(buf.getInt());
                        ch.setRemotePacketSize(buf.getInt());
                        ch.setRemoteId(remote);
                        addChannel(ch);
                    }
                    break;
                // OPEN_FAILURE: the reason code is stored as the exit status and the channel
                // marked closed.
                case 92:
                    ch = SshChannel.findChannel(buf.getInt(), this);
                    if (ch != null)
                    {
                        ch.setExitStatus(buf.getInt());
                        ch.closeSent = true;
                        ch.setRemoteId(0);
                    }
                    break;
                case 93:
                    ch = SshChannel.findChannel(buf.getInt(), this);
                    if (ch != null)
                    {
                        ch.addWindowSize(buf.getInt());
                    }
                    break;
                case 94:
                case 95:
                {
                    ch = SshChannel.findChannel(buf.getInt(), this);
                    if (cmd == 95)
                    {
                        buf.getInt();
                    }
                    int len = buf.getInt();
                    int start = buf.offset;
                    // Data for an unknown channel, or with a length past the packet end, is
                    // dropped without a window adjust.
                    if (ch == null || len < 0 || len > buf.index - start)
                    {
                        break;
                    }
                    try
                    {
                        if (cmd == 94)
                        {
                            ch.writeData(buf.data, start, len);
                        }
                        else
                        {
                            ch.writeExtendedData(buf.data, start, len);
                        }
                    }
                    catch (Exception e)
                    {
                        // the reader is gone; the data is dropped
                    }
                    // remoteWindow is what the server may still send; below half of localWindow it
                    // is topped up. E.g. localWindow 131072 with remoteWindow 60000 sends an
                    // adjust of 71072.
                    ch.remoteWindow -= len;
                    if (ch.remoteWindow < ch.localWindow / 2)
                    {
                        reply.beginPacket();
                        rb.putByte((byte) 93);
                        rb.putInt(ch.getRemoteId());
                        rb.putInt(ch.localWindow - ch.remoteWindow);
                        write(reply);
                        ch.remoteWindow = ch.localWindow;
                    }
                    break;
                }
                case 96:
                    ch = SshChannel.findChannel(buf.getInt(), this);
                    if (ch != null)
                    {
                        ch.closeInput();
                    }
                    break;
                case 97:
                    ch = SshChannel.findChannel(buf.getInt(), this);
                    if (ch != null)
                    {
                        ch.closeInput();
                        // A channel that still counts as connected closes itself; otherwise the
                        // close is only recorded.
                        if (ch.connected)
                        {
                            ch.disconnect();
                        }
                        else
                        {
                            ch.closeSent = true;
                        }
                        forgetChannel(ch);
                    }
                    break;
                case 98:
                {
                    ch = SshChannel.findChannel(buf.getInt(), this);
                    String req = ByteCodec.decode(buf.getString());
                    int want = buf.getByte();
                    // Only exit-status is read; other requests get FAILURE (100) when a reply is
                    // wanted.
                    if (ch != null && req.equals("exit-status"))
                    {
                        ch.setExitStatus(buf.getInt());
                    }
                    if (want != 0 && ch != null)
                    {
                        reply.beginPacket();
                        rb.putByte((byte) 100);
                        rb.putInt(ch.getRemoteId());
                        write(reply);
                    }
                    break;
                }
                case 99:
                case 100:
                    ch = SshChannel.findChannel(buf.getInt(), this);
                    if (ch != null)
                    {
                        // 1 for SUCCESS (99), 0 for FAILURE (100).
                        ch.requestResult = cmd == 99 ? 1 : 0;
                    }
                    break;
                // Any other message is ignored.
                default:
                    break;
                }
            }
        }
        catch (Throwable e)
        {
            // Any error ends the loop; it is logged only while the session still counted as up.
            if (connected && log.isDebugEnabled())
            {
                log.debug("session ends: " + e);
            }
        }
        // The streams are closed here only if nobody else has already cleared connected.
        boolean wasConnected = connected;
        connected = false;
        SshChannel.closeChannelsOf(this);
        if (wasConnected)
        {
            closeTransport();
        }
    }

    //-------------------------------------------------------------------------
    // disconnect and keepalive

    /**
     * Closes the channels, says goodbye to the server and closes the streams.
     */
    public void disconnect()
    {
        if (!connected)
        {
            return;
        }
        SshChannel.closeChannelsOf(this);
        try
        {
            ChannelRequest p = new ChannelRequest(new Transport(128));
            Transport b = p.getTransport();
            p.beginPacket();
            b.putByte((byte) 1);
            // Reason 11 is SSH_DISCONNECT_BY_APPLICATION.
            b.putInt(11);
            b.append(ByteCodec.encode("disconnected by user"));
            b.append(ByteCodec.encode(""));
            // writeRaw and not write, so a running key exchange does not hold back the goodbye.
            writeRaw(p);
        }
        catch (Exception e)
        {
            // the peer may be gone already
        }
        connected = false;
        closeTransport();
        // Never when called from the dispatch thread itself, which would wait on itself.
        if (thread != null && thread != Thread.currentThread())
        {
            // waits up to a second for the dispatch loop to end
            for (int i = 0; i < 20 && thread.isAlive(); i++)
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    // noop
                }
            }
        }
        thread = null;
    }

    private void closeTransport()
    {
        connected = false;
        // Wakes writers waiting in write() so they see that the session is down.
        synchronized (kexLock)
        {
            kexLock.notifyAll();
        }
        if (io != null)
        {
            io.close();
        }
    }

    /**
     * Sends a keepalive global request; the reply is ignored.
     */
    public void sendKeepAlive() throws Exception
    {
        ChannelRequest p = new ChannelRequest(new Transport(128));
        Transport b = p.getTransport();
        p.beginPacket();
        b.putByte((byte) 80);
        b.append(ByteCodec.encode("keepalive@openssh.com"));
        // want_reply is set; the reply reaches run() as 81 or 82, which the switch ignores.
        b.putByte((byte) 1);
        write(p);
    }

    static boolean isConnected(SessionContext c)
    {
        return c.connected;
    }

    static int getKeepAliveInterval(SessionContext c)
    {
        return c.keepAliveInterval;
    }

    static Packet getPacket(SessionContext c)
    {
        return c.io;
    }

    static Logger getLogger()
    {
        return log;
    }
}
