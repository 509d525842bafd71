package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TLS 1.0 / SSL 3.0 client connection over an open stream pair. The handshake runs when a stream
 * is first asked for: ClientHello with the suites CipherSuiteSelector offers, the server's
 * certificates handed to the listener, RSA (PKCS#1 type 2) or DHE_RSA key exchange, the
 * ChangeCipherSpec and Finished messages; afterwards application data goes through the record
 * layer. A fatal alert, sent or received, ends the connection with an IOException.
 */
public class TlsConnection {
    private static Logger log = Logger.getLogger(TlsConnection.class);

    /** SSL 3.0 MAC and Finished pads: 0x36 and 0x5C, 48 times for MD5 and 40 times for SHA-1. */
    static final byte[] MD5_PAD1 = pad(0x36, 48);
    static final byte[] MD5_PAD2 = pad(0x5c, 48);
    static final byte[] SHA_PAD1 = pad(0x36, 40);
    static final byte[] SHA_PAD2 = pad(0x5c, 40);

    private TlsRecordLayer record;
    private int version;
    private String host;
    private BaseChannel listener = null;
    private boolean handshakeDone = false;
    private boolean closed = false;

    /**
     * Handshake bytes gather across records, since one record may hold several messages or part of
     * one.
     */
    private byte[] handshake = new byte[0];
    private ByteBuffer appData = new ByteBuffer(256);
    /**
     * Read position in appData; once it reaches the size, fill fetches another record.
     */
    private int appPos = 0;
    private boolean peerChangedCipher = false;

    private byte[] clientRandom;
    private byte[] serverRandom;
    private RecordCipher pending;
    private Blob rsaModulus;
    private Blob rsaExponent;
    private Blob dhP;
    private Blob dhG;
    private Blob dhYs;
    private boolean certificateRequested = false;

    private InputStream inputStream = new InputStream() {
        public int read() throws IOException {
            if (!fill()) {
                return -1;
            }
            // fill has returned true, so appPos is below the size here.
            return appData.getBytes()[appPos++] & 0xff;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            if (!fill()) {
                return -1;
            }
            // Returns only what is buffered, so short counts are normal.
            int n = Math.min(len, appData.size() - appPos);
            System.arraycopy(appData.getBytes(), appPos, b, off, n);
            appPos += n;
            return n;
        }

        public int available() {
            return appData.size() - appPos;
        }

        public void close() throws IOException {
            TlsConnection.this.close();
        }
    };

    private static byte[] pad(int value, int count) {
        byte[] b = new byte[count];
        for (int i = 0; i < count; i++) {
            b[i] = (byte) value;
        }
        return b;
    }

    /**
     * @param version the highest protocol offered: 1 for TLS 1.0, 0 for SSL 3.0
     * @param host the server's name, handed to the certificate check
     */
    public TlsConnection(InputStream input, OutputStream output, int version, String host) {
        this.version = version;
        this.host = host;
        this.record = new TlsRecordLayer(this, input, output);
    }

    /** The listener checks the server's certificate chain during the handshake. */
    public void addListener(BaseChannel listener) {
        this.listener = listener;
    }

    public InputStream getInputStream() throws IOException {
        // Either getter runs the handshake; once it is done, the call returns at once.
        startHandshake();
        return inputStream;
    }

    public OutputStream getOutputStream() throws IOException {
        startHandshake();
        return new ConnectionOutputStream(this);
    }

    int getMinorVersion() {
        return version;
    }

    void setProtocolVersion(int version) {
        this.version = version;
    }

    /**
     * Sends the alert; a fatal one (level 2) closes the connection and throws.
     */
    void sendAlert(short level, short description) throws IOException {
        if (!closed) {
            try {
                // The alert record holds a level byte, then a description. A failed send is
                // ignored so a fatal alert still ends the connection.
                record.writeRecord((short) 21, new byte[] { (byte) level, (byte) description }, 0, 2, true);
            } catch (IOException e) {
                // the connection may already be gone
            }
        }
        // A fatal alert always marks the connection closed and throws, so callers rely on a
        // level-2 call never returning.
        if (level == 2) {
            closed = true;
            throw new IOException("TLS alert " + description);
        }
    }

    /** Called by the record layer with each decoded record. */
    void handleRecord(short type, byte[] buf, int off, int len) throws IOException {
        switch (type) {
        case 20:
            // ChangeCipherSpec must be exactly one byte of value 1, and only after ServerHello has
            // set the pending cipher.
            if (pending == null || len != 1 || buf[off] != 1) {
                sendAlert((short) 2, (short) 10);
            }
            // From here on, incoming records are decrypted with the negotiated cipher.
            record.readCipher = pending;
            peerChangedCipher = true;
            break;
        case 21:
            if (len >= 2) {
                // close_notify (0) ends the connection at either level; other alerts end it only
                // when fatal, and warnings are otherwise ignored.
                if (buf[off + 1] == 0) {
                    closed = true;
                } else if (buf[off] == 2) {
                    closed = true;
                    throw new IOException("TLS alert from server: " + buf[off + 1]);
                }
            }
            break;
        case 22:
            // Handshake fragments are appended here; readHandshake splits them into messages.
            byte[] joined = new byte[handshake.length + len];
            System.arraycopy(handshake, 0, joined, 0, handshake.length);
            System.arraycopy(buf, off, joined, handshake.length, len);
            handshake = joined;
            break;
        case 23:
            // Application data before the handshake has finished is refused.
            if (!handshakeDone) {
                sendAlert((short) 2, (short) 10);
            }
            appData.write(buf, off, len);
            break;
        default:
            // Unknown record types end the connection with unexpected_message (10).
            sendAlert((short) 2, (short) 10);
        }
    }

    /** Reads records until application data is there; false at the end of the connection. */
    private boolean fill() throws IOException {
        // Loops because a record may carry no application data. closed is checked only once the
        // buffer is drained, so data received before close_notify is still read.
        while (appPos >= appData.size()) {
            if (closed) {
                return false;
            }
            appData.reset();
            appPos = 0;
            record.readRecord();
        }
        return true;
    }

    void write(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        while (len > 0) {
            // A record carries at most 16384 bytes. For example, 40000 bytes go as 16384, 16384
            // and 7232.
            int n = Math.min(len, 16384);
            record.writeRecord((short) 23, b, off, n, true);
            off += n;
            len -= n;
        }
    }

    void flush() throws IOException {
        record.flushStreams();
    }

    public void close() throws IOException {
        // close_notify is sent once, but the streams are closed on every call.
        if (!closed) {
            closed = true;
            try {
                record.writeRecord((short) 21, new byte[] { 1, 0 }, 0, 2, true);
            } catch (IOException e) {
                // closing anyway
            }
        }
        record.closeStreams();
    }

    /** Reads the next whole handshake message (header included), hashing it when asked. */
    private byte[] readHandshake(boolean hash) throws IOException {
        // Waits for the 4-byte header and the whole body. A message with a 3-byte length L needs 4
        // + L bytes.
        while (handshake.length < 4 || handshake.length < 4 + length24(handshake, 1)) {
            if (closed) {
                throw new IOException("connection closed during handshake");
            }
            record.readRecord();
        }
        int size = 4 + length24(handshake, 1);
        byte[] msg = new byte[size];
        System.arraycopy(handshake, 0, msg, 0, size);
        byte[] rest = new byte[handshake.length - size];
        System.arraycopy(handshake, size, rest, 0, rest.length);
        handshake = rest;
        if (hash) {
            // Two running hashes are fed because computing a Finished uses its digest up: one
            // serves the client's Finished, the copy the server's.
            record.handshakeHash.writeBytes(msg, 0, size);
            record.handshakeHashCopy.writeBytes(msg, 0, size);
        }
        return msg;
    }

    private static int length24(byte[] b, int off) {
        // Big-endian 24-bit length. For example, bytes 00 01 00 give 256.
        return ((b[off] & 0xff) << 16) | ((b[off + 1] & 0xff) << 8) | (b[off + 2] & 0xff);
    }

    private static int length16(byte[] b, int off) {
        return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
    }

    private void sendHandshake(int type, byte[] body) throws IOException {
        byte[] msg = new byte[body.length + 4];
        msg[0] = (byte) type;
        // Header: type, then a 24-bit big-endian body length.
        msg[1] = (byte) (body.length >> 16);
        msg[2] = (byte) (body.length >> 8);
        msg[3] = (byte) body.length;
        System.arraycopy(body, 0, msg, 4, body.length);
        record.writeRecord((short) 22, msg, 0, msg.length, true);
    }

    private static void random(byte[] b) {
        AppContext.app.getDigest().read(b);
    }

    private static byte[] unsigned(Blob value, int length) {
        byte[] b = value.toByteArray();
        int skip = 0;
        // Leading zero bytes are stripped, keeping at least one, then the value is left-padded
        // with zeros to length. -1 keeps the minimal size, and a longer value keeps only its
        // low-order bytes. For example, 00 AB CD at length 4 gives 00 00 AB CD.
        while (skip < b.length - 1 && b[skip] == 0) {
            skip++;
        }
        if (length < 0) {
            length = b.length - skip;
        }
        byte[] out = new byte[length];
        int n = Math.min(b.length - skip, length);
        System.arraycopy(b, b.length - n, out, length - n, n);
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private synchronized void startHandshake() throws IOException {
        if (handshakeDone) {
            return;
        }
        clientRandom = new byte[32];
        random(clientRandom);
        // The first 4 bytes of the client random hold the time in seconds; the other 28 stay
        // random.
        ByteCodec.putInt((int) (System.currentTimeMillis() / 1000), clientRandom, 0);
        // The offered version is kept because the RSA premaster must carry it even if the server
        // picks a lower one.
        int offered = version;

        ByteArrayOutputStream hello = new ByteArrayOutputStream();
        PrfUtil.writeVersion(hello, version);
        hello.write(clientRandom);
        // Empty session id, so no session is resumed.
        hello.write(0);
        CipherSuiteSelector.writeCipherSuites(hello);
        // One compression method, null (0).
        hello.write(1);
        hello.write(0);
        sendHandshake(1, hello.toByteArray());

        boolean done = false;
        // Messages are taken in any order until ServerHelloDone (14): 2 ServerHello, 11
        // Certificate, 12 ServerKeyExchange, 13 CertificateRequest.
        while (!done) {
            byte[] msg = readHandshake(true);
            switch (msg[0]) {
            case 2:
                serverHello(msg);
                break;
            case 11:
                certificate(msg);
                break;
            case 12:
                serverKeyExchange(msg);
                break;
            case 13:
                certificateRequested = true;
                break;
            case 14:
                done = true;
                break;
            default:
                sendAlert((short) 2, (short) 10);
            }
        }
        // A suite and the server's RSA key are both needed; DHE_RSA needs the key to check the
        // signature.
        if (pending == null || rsaModulus == null) {
            sendAlert((short) 2, (short) 40);
        }
        if (certificateRequested) {
            if (version == 0) {
                sendAlert((short) 1, (short) 41);
            } else {
                // TLS answers with an empty Certificate message (a zero-length list). SSL 3.0
                // sends the no_certificate alert instead.
                sendHandshake(11, new byte[3]);
            }
        }

        byte[] premaster;
        byte[] exchange;
        // Key exchange 5 is DHE_RSA; anything else uses RSA.
        if (pending.getKeyExchange() == 5) {
            if (dhP == null) {
                sendAlert((short) 2, (short) 10);
            }
            // The private exponent has one bit fewer than p, so it stays below p.
            Blob x = new Blob(dhP.bitLength() - 1, AppContext.app.getDigest());
            // Yc = g^x mod p is sent with a 2-byte length; the premaster Ys^x mod p is stripped of
            // leading zeros.
            byte[] yc = unsigned(dhG.modPow(x, dhP), -1);
            premaster = unsigned(dhYs.modPow(x, dhP), -1);
            exchange = new byte[yc.length + 2];
            ByteCodec.writeShort(yc.length, exchange, 0);
            System.arraycopy(yc, 0, exchange, 2, yc.length);
        } else {
            premaster = new byte[48];
            random(premaster);
            // The RSA premaster is two version bytes (3 and the offered minor), then 46 random
            // bytes.
            premaster[0] = 3;
            premaster[1] = (byte) offered;
            byte[] encrypted = rsaEncrypt(premaster);
            // SSL 3.0 sends the encrypted premaster bare; TLS prefixes a 2-byte length.
            if (version == 0) {
                exchange = encrypted;
            } else {
                exchange = new byte[encrypted.length + 2];
                ByteCodec.writeShort(encrypted.length, exchange, 0);
                System.arraycopy(encrypted, 0, exchange, 2, encrypted.length);
            }
        }
        sendHandshake(16, exchange);

        byte[] master = new byte[48];
        if (version == 0) {
            PrfUtil.ssl3Expand(premaster, clientRandom, serverRandom, master);
        } else {
            PrfUtil.prf(premaster, PrfUtil.toBytes("master secret"), concat(clientRandom, serverRandom), master);
        }
        pending.initKeys(version, master, clientRandom, serverRandom);

        // ChangeCipherSpec goes out under the old write state, and only then does the write cipher
        // switch, so Finished is the first protected message.
        record.writeRecord((short) 20, new byte[] { 1 }, 0, 1, true);
        record.writeCipher = pending;
        sendHandshake(20, finished(master, record.handshakeHash, true));

        byte[] expected = finished(master, record.handshakeHashCopy, false);
        byte[] msg = readHandshake(false);
        // The server's Finished must follow its ChangeCipherSpec and have exactly the expected
        // length, for example 4 + 12 under TLS.
        if (msg[0] != 20 || !peerChangedCipher || msg.length != 4 + expected.length) {
            sendAlert((short) 2, (short) 10);
        }
        // Any differing byte raises decrypt_error (51).
        for (int i = 0; i < expected.length; i++) {
            if (msg[4 + i] != expected[i]) {
                sendAlert((short) 2, (short) 51);
            }
        }
        handshakeDone = true;
        if (log.isDebugEnabled()) {
            log.debug("TLS handshake done, version 3." + version);
        }
    }

    /** The Finished verify data over the handshake so far (the digest is used up). */
    private byte[] finished(byte[] master, CombinedDigest digest, boolean client) {
        if (version == 0) {
            // SSL 3.0 mixes in a 4-byte sender constant, one for each side.
            byte[] sender = client ? new byte[] { 0x43, 0x4c, 0x4e, 0x54 } : new byte[] { 0x53, 0x52, 0x56, 0x52 };
            return PrfUtil.deriveKeys(master, digest, sender);
        }
        // 36 bytes: the 16-byte MD5 and the 20-byte SHA-1 digests together, expanded by the PRF to
        // 12 bytes of verify data.
        byte[] hashes = new byte[36];
        digest.readBytes(hashes, 0);
        byte[] out = new byte[12];
        PrfUtil.prf(master, PrfUtil.toBytes(client ? "client finished" : "server finished"), hashes, out);
        return out;
    }

    private void serverHello(byte[] msg) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(msg, 4, msg.length - 4);
        // May set the negotiated version on this connection.
        PrfUtil.readVersion(in, this);
        serverRandom = new byte[32];
        ByteCodec.readFully(serverRandom, 32, in);
        // The session id, a length byte and that many bytes, is skipped.
        long skipped = in.skip(in.read());
        int suite = ByteCodec.readUint16(in);
        // Compression must be null (0), or the connection ends with illegal_parameter (47).
        if (in.read() != 0 || skipped < 0) {
            sendAlert((short) 2, (short) 47);
        }
        pending = CipherSuiteSelector.createCipher(suite, this);
    }

    private void certificate(byte[] msg) throws IOException {
        // Body: a 3-byte total length, then entries of a 3-byte length and DER bytes. For example,
        // one 800-byte certificate gives a total of 803.
        int total = length24(msg, 4);
        int pos = 7;
        java.util.Vector certs = new java.util.Vector();
        while (pos < 7 + total) {
            int len = length24(msg, pos);
            byte[] der = new byte[len];
            System.arraycopy(msg, pos + 3, der, 0, len);
            certs.addElement(CertificateStructure.getInstance(AbstractNode.parse(der)));
            pos += 3 + len;
        }
        if (certs.size() == 0) {
            sendAlert((short) 2, (short) 42);
        }
        CertificateStructure[] chain = new CertificateStructure[certs.size()];
        certs.copyInto(chain);
        if (listener != null) {
            String error = listener.validateCertificates(chain, host);
            if (error != null) {
                try {
                    // The alert always throws; its exception is replaced by one carrying the
                    // listener's message.
                    sendAlert((short) 2, (short) 46);
                } catch (IOException e) {
                    throw new IOException(error);
                }
            }
        }
        // The first certificate is the server's. Its key data is parsed as a sequence of RSA
        // modulus and exponent.
        byte[] key = chain[0].getTbsCertificate().getSubjectPublicKeyInfo().getKeyData().getBytes();
        Asn1Sequence rsa = (Asn1Sequence) AbstractNode.parse(key);
        rsaModulus = IntegerValue.getInstance(rsa.getObjectAt(0)).getValue();
        rsaExponent = IntegerValue.getInstance(rsa.getObjectAt(1)).getValue();
    }

    private void serverKeyExchange(byte[] msg) throws IOException {
        // Accepted only for DHE_RSA, and only after the server's certificate.
        if (pending == null || pending.getKeyExchange() != 5 || rsaModulus == null) {
            sendAlert((short) 2, (short) 10);
        }
        int pos = 4;
        Blob[] values = new Blob[3];
        // The parameters p, g and Ys each have a 2-byte length and are read as positive integers.
        for (int i = 0; i < 3; i++) {
            int len = length16(msg, pos);
            byte[] b = new byte[len];
            System.arraycopy(msg, pos + 2, b, 0, len);
            values[i] = new Blob(1, b);
            pos += 2 + len;
        }
        // The signed data is both randoms, then the raw parameters. For example, values of 128, 1
        // and 128 bytes plus 6 length bytes give 64 + 263 = 327.
        byte[] signed = new byte[64 + pos - 4];
        System.arraycopy(clientRandom, 0, signed, 0, 32);
        System.arraycopy(serverRandom, 0, signed, 32, 32);
        System.arraycopy(msg, 4, signed, 64, pos - 4);
        int sigLen = length16(msg, pos);
        byte[] sig = new byte[sigLen];
        System.arraycopy(msg, pos + 2, sig, 0, sigLen);

        // Modulus length in bytes. For example, 2048 bits gives 256.
        int k = (rsaModulus.bitLength() + 7) / 8;
        byte[] em = unsigned(new Blob(1, sig).modPow(rsaExponent, rsaModulus), k);
        byte[] hashes = new byte[36];
        CombinedDigest digest = new CombinedDigest();
        digest.writeBytes(signed, 0, signed.length);
        digest.readBytes(hashes, 0);
        // Expected block: 00 01, FF padding, 00, then the 36-byte MD5 and SHA-1 hash with no
        // DigestInfo, so the zero sits at k - 37.
        boolean ok = em[0] == 0 && em[1] == 1 && em[k - 37] == 0;
        for (int i = 2; ok && i < k - 37; i++) {
            ok = em[i] == (byte) 0xff;
        }
        for (int i = 0; ok && i < 36; i++) {
            ok = em[k - 36 + i] == hashes[i];
        }
        if (!ok) {
            sendAlert((short) 2, (short) 51);
        }
        dhP = values[0];
        dhG = values[1];
        dhYs = values[2];
    }

    /** RSA encryption with PKCS#1 v1.5 block type 2 padding. */
    private byte[] rsaEncrypt(byte[] data) {
        int k = (rsaModulus.bitLength() + 7) / 8;
        byte[] em = new byte[k];
        // Block 00 02, nonzero random padding, 00, data; byte 0 and the separator stay zero. For
        // example, k 128 and 48 data bytes give padding at 2..78, the separator at 79 and data
        // from 80.
        em[1] = 2;
        byte[] one = new byte[1];
        for (int i = 2; i < k - data.length - 1; i++) {
            do {
                // Padding bytes must be nonzero, so zero draws are repeated.
                random(one);
            } while (one[0] == 0);
            em[i] = one[0];
        }
        System.arraycopy(data, 0, em, k - data.length, data.length);
        // The ciphertext is left-padded to k bytes.
        return unsigned(new Blob(1, em).modPow(rsaExponent, rsaModulus), k);
    }
}
