/*
 * Offers a fixed list of cipher codes and builds the record cipher context for a chosen code.
 * writeCipherSuites writes seven codes through ByteCodec in a fixed order. createCipher maps a
 * code to a CipherContext: it takes block engines from AppContext.app channel 0, 2 or 3, falls
 * back to new KeyLoader or PrimaryEngine engines when that channel returns null, and wraps each
 * engine in a CipherAdapter. A code with no case sends an alert to the connection and yields null.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encryption type selector for data channels.
 * 
 */
public class CipherSuiteSelector {

    private static final Logger LOG = Logger.getLogger(CipherSuiteSelector.class);

    /**
     * Write hardcoded cipher suites subset to the stream.
     *
     * @param out destination stream
     * @throws IOException on I/O error
     */
    protected static void writeCipherSuites(OutputStream out) throws IOException {
        // The codes go out one after another in exactly this order, and no count or length is
        // written here.
        ByteCodec.writeCode(0xc, out);
        ByteCodec.writeCode(0x33, out);
        ByteCodec.writeCode(0x39, out);
        ByteCodec.writeCode(0x16, out);
        ByteCodec.writeCode(0x2f, out);
        ByteCodec.writeCode(0x35, out);
        ByteCodec.writeCode(0xa, out);
    }

    /**
     * Create the cipher context for the given cipher code.
     *
     * @param code cipher code
     * @param sink notified when the code is not supported
     * @return RecordCipher, or <code>null</code> for an unsupported code
     * @throws IOException on error
     */
    protected static RecordCipher createCipher(int code, TlsConnection sink)
            throws IOException {
        // The guard skips building the hex string when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("cipher: 0x" + Integer.toHexString(code));
        }
        // Declared once and assigned in each case; every case builds one engine and one adapter
        // per direction before returning.
        BlockCipherEngine enCipher;
        BlockCipherEngine deCipher;
        CipherAdapter enImpl;
        CipherAdapter deImpl;
        // The cases come in pairs that share a channel and a size but differ in the final short:
        // 0x2f/0x33 use channel 0 and 16, 0x35/0x39 use channel 2 and 32, 0xa/0x16 use channel 3
        // and 24, each pair passing 1 for one code and 5 for the other.
        switch (code) {
            case 0x2f: //16
                enCipher = AppContext.app.getChannel(0);
                deCipher = AppContext.app.getChannel(0);
                // Only enCipher is tested; when it is null, both directions are replaced together,
                // so the pair never mixes a channel engine with a fallback one.
                if (enCipher == null) {
                    enCipher = new KeyLoader();
                    deCipher = new KeyLoader();
                }
                enImpl = new CipherAdapter(enCipher);
                deImpl = new CipherAdapter(deCipher);

                // Each direction gets its own Md5Sha1Digest instance; the 16 matches the case's
                // trailing comment.
                return new CipherContext(enImpl, deImpl, new Md5Sha1Digest(1),
                        new Md5Sha1Digest(1),
                        16, (short) 1);

            case 0x39: //32
                enCipher = AppContext.app.getChannel(2);
                deCipher = AppContext.app.getChannel(2);
                if (enCipher == null) {
                    enCipher = new KeyLoader();
                    deCipher = new KeyLoader();
                }
                enImpl = new CipherAdapter(enCipher);
                deImpl = new CipherAdapter(deCipher);

                return new CipherContext(enImpl, deImpl, new Md5Sha1Digest(1),
                        new Md5Sha1Digest(1),
                        32, (short) 5);

            case 0x33: //16
                enCipher = AppContext.app.getChannel(0);
                deCipher = AppContext.app.getChannel(0);
                if (enCipher == null) {
                    enCipher = new KeyLoader();
                    deCipher = new KeyLoader();
                }
                enImpl = new CipherAdapter(enCipher);
                deImpl = new CipherAdapter(deCipher);

                return new CipherContext(enImpl, deImpl, new Md5Sha1Digest(1),
                        new Md5Sha1Digest(1),
                        16, (short) 5);

            case 0x35: //32
                enCipher = AppContext.app.getChannel(2);
                deCipher = AppContext.app.getChannel(2);
                if (enCipher == null) {
                    enCipher = new KeyLoader();
                    deCipher = new KeyLoader();
                }
                enImpl = new CipherAdapter(enCipher);
                deImpl = new CipherAdapter(deCipher);

                return new CipherContext(enImpl, deImpl, new Md5Sha1Digest(1),
                        new Md5Sha1Digest(1),
                        32, (short) 1);

            case 0xa: //24
                enCipher = AppContext.app.getChannel(3);
                deCipher = AppContext.app.getChannel(3);
                if (enCipher == null) {
                    // Channel 3 codes fall back to PrimaryEngine, whereas channels 0 and 2 fall
                    // back to KeyLoader.
                    enCipher = new PrimaryEngine();
                    deCipher = new PrimaryEngine();
                }
                enImpl = new CipherAdapter(enCipher);
                deImpl = new CipherAdapter(deCipher);

                return new CipherContext(enImpl, deImpl, new Md5Sha1Digest(1),
                        new Md5Sha1Digest(1),
                        24, (short) 1);

            case 0x16: //24
                enCipher = AppContext.app.getChannel(3);
                deCipher = AppContext.app.getChannel(3);
                if (enCipher == null) {
                    enCipher = new PrimaryEngine();
                    deCipher = new PrimaryEngine();
                }
                enImpl = new CipherAdapter(enCipher);
                deImpl = new CipherAdapter(deCipher);

                return new CipherContext(enImpl, deImpl, new Md5Sha1Digest(1),
                        new Md5Sha1Digest(1),
                        24, (short) 5);

            default:
                // Sends alert level 2 with description 40 before returning null, so callers must
                // handle a null context.
                sink.sendAlert((short) 2, (short) 40);
                return null;
        }
    }
}
