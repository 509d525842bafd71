/*
 * Manages one TCP channel and a store of trusted server certificates. connect may first ask the
 * user for consent, then opens a transport from AppContext, takes its streams and records the
 * channel in a static registry. startTls wraps those streams in a TlsConnection with this object
 * as listener. validateCertificates checks a server chain against the host name, an in-memory map
 * and a persistent store, prompting through the LoginInfo that startTls holds only while it runs.
 * close releases everything and unregisters, and disconnectAll aborts every registered channel;
 * calls go connect, optionally startTls, then close.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class BaseChannel {

    protected InputStream input = null;
    protected OutputStream output = null;
    /**
     * Created in connect and closed by both close and abort.
     */
    private StreamTransport transport = null;
    /**
     * The plain streams saved by startTls before input and output are replaced by TLS streams,
     * kept so close can shut them too.
     */
    private InputStream rawInputStream = null;
    private OutputStream rawOutputStream = null;
    private TlsConnection tlsHandler = null;
    /**
     * Static list of registered channels, guarded by idLock; lookups and removals go through
     * equals, which compares socketId.
     */
    private static ObjectList connectionRegistry = new ObjectList();
    private boolean secure = false;
    private static int nextSocketId = 0;
    private final int socketId;
    /**
     * Static monitor guarding both nextSocketId and connectionRegistry.
     */
    private static int[] idLock = new int[1];
    /**
     * Volatile and only ever set to true, by close; connect and startTls test it to detect a close
     * made during setup.
     */
    protected volatile boolean closed = false;
    /**
     * Set when startTls fails and never cleared; the finally block in startTls then closes the
     * channel.
     */
    private boolean secureFailed = false;
    private static Logger log = Logger.getLogger(BaseChannel.class);
    private ConfigNode params = null;
    /**
     * Static map from host name to DER bytes the user accepted despite a name mismatch; it lives
     * only in memory and is shared by all channels.
     */
    private static Hashtable trustedCerts = new Hashtable(10);

    /**
     * Set at the very start of connect and never cleared, so a second connect throws even when the
     * first one failed.
     */
    protected boolean opened = false;
    // host name
    protected String host = null;
    // port
    protected int port = -1;
    /**
     * Non-null only from its assignment in startTls until that method's finally block;
     * validateCertificates shows its dialogs through it.
     */
    private LoginInfo prompter = null;
    private final String failurePrefix = "Failed to secure/clear connection: ";
    /**
     * Opened lazily by loadCertificates and shared by every static certificate method.
     */
    private static RecordStore certStore = null;

    /**
     * The id is taken under idLock, so concurrent constructors get distinct values; the first
     * instance gets 0.
     */
    public BaseChannel(ConfigNode node) {

        synchronized (idLock) {

            this.params = node;
            socketId = nextSocketId++;

            if (log.isDebugEnabled()) {
                log.debug("init socket id: " + socketId);
            }

        }

    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    // 基本的なチャンネルのコネクション
    public void connect(String url, int port, LoginInfo i) throws CodedException2 {

        if (opened)
            throw new RuntimeException("connection already open or failed previously.");

        opened = true;

        // host配置
        this.host = url;
        this.port = port;

        // ネットワーク接続の可否をユーザーに確認する。
        if (AppContext.getBoolean("_60")) {
            String s = i.askChoice("Notice",
                    "You are about to open a TCP/IP network connection.  " +
                            "Depending on your phone setup and data plan this might " +
                            "increase your phone bill.  Accept?",
                    new String[]{"Yes", "No", "Never ask"}, -1);

            // 拒否のケース
            if (s.equals("No")) {
                throw new CodedException2(76, "Connection not allowed by user.");
            } // 二度と聞かないのケース
            else if (s.equals("Never ask")) {

                AppContext.put("_60", false);
                AppContext.getStore().flush();

            }

        } // if
        // transport is assigned before connecting, so a close from another thread while
        // transport.connect blocks can reach it.
        transport = AppContext.app.createView(i);
        transport.connect(url, port, params);

        // セットアップ中にクローズされた場合
        synchronized (this) {

            // close and this block share the instance monitor; if the channel was marked closed
            // during setup, connect fails instead of handing out streams.
            if (closed) {
                this.close();
                throw new CodedException2(76, "Connection closed during setup");
            }

        }

        // 入出力初期化
        input = transport.getInput();
        output = transport.getOutput();

        // Registration happens only after both streams are set; getOpenConnections therefore lists
        // only channels that got through setup.
        BaseChannel.register(this);


    }

    /**
     * Idempotent: a channel already in the registry, by equals, is not added twice.
     */
    protected static void register(BaseChannel connection) {

        synchronized (idLock) {

            if (connectionRegistry.contains(connection)) {
                return;
            }

            connectionRegistry.add(connection);

            // ロギング
            if (log.isEnabled()) {
                log.info("connection id registered (open): " + connection.socketId);
            }

        }

    }

    // クローズ
    public synchronized void close() {
        // A second call returns at once; closed is set before anything is released so concurrent
        // checks already see it.
        if (closed)
            return;

        if (!closed && log.isEnabled()) {
            log.info("closing socket id: " + socketId);
            log.info(getHost() + ":" + getPort());
        }

        closed = true;

        // トランスポートクローズ
        if (transport != null)
            transport.close();

        // ロー受信ストリームクローズ
        try {
            if (rawInputStream != null)
                rawInputStream.close();
        } catch (Throwable t) {
            log.error("failed to close rawInputReference", t);
        }

        // ロー送信ストリームクローズ
        try {
            if (rawOutputStream != null)
                rawOutputStream.close();
        } catch (Throwable t) {
            log.error("failed to close rawOutputReference", t);
        }

        // TLSコネクションクローズ
        try {
            if (tlsHandler != null)
                tlsHandler.close();
        } catch (Throwable t) {
            log.error("failed to close TLS protocol handler", t);
        }

        BaseChannel.unregister(this);

    }

    // アボートメソッド
    public synchronized void abort() {

        // トランスポートがあれば対処を行う。
        if (transport != null) {
            try {
                transport.close();
            } catch (Throwable t) {
            }
        }

    }

    /**
     * Throws until connect has set the stream; after startTls the TLS stream is returned instead
     * of the raw one.
     */
    public synchronized OutputStream getOutputStream() throws IOException {

        if (output == null)
            throw new IOException("not connected");

        // 返す
        return output;

    }

    // インプットストリームを返す
    public synchronized InputStream getInputStream() throws IOException {

        if (input == null)
            throw new IOException("not connected");

        return input;

    }

    // 開いている接続の一覧を返す。
    public static BaseChannel[] getOpenConnections() {

        BaseChannel[] conns;

        synchronized (idLock) {

            conns = new BaseChannel[connectionRegistry.size()];
            connectionRegistry.toArray(conns);

        }

        return conns;

    }

    /**
     * Iterates a snapshot so each abort runs outside idLock; a failing abort is logged and the
     * loop goes on, and the logged count is the snapshot size.
     */
    public static void disconnectAll() {

        // 取得
        BaseChannel[] conns = BaseChannel.getOpenConnections();

        for (int i = 0; i < conns.length; i++) {

            try {
                conns[i].abort();
            } catch (Throwable t) {
                log.error("disconnect failed ", t);
            }

        } // for

        if (log.isEnabled())
            log.info("forced disconnect count: " + conns.length);

    }

    // TLSモードのトリガ
    public void startTls(final LoginInfo login, String hostname) throws IOException {
        // The checks run in order: closed, then not connected, then already secure; none of them
        // sets secureFailed.
        if (closed)
            throw new IOException("connection has already been closed");

        if (input == null || output == null)
            throw new IOException("not connected");

        if (secure)
            throw new IOException("connection already secure");

        try {
            if (log.isEnabled())
                log.info("attempting to secure connection");

            // The raw streams are saved before replacement so close can still shut the underlying
            // transport streams.
            this.rawInputStream = input;
            this.rawOutputStream = output;
            this.prompter = login;

            // 暗号化TLS接続
            tlsHandler = new TlsConnection(input, output, 1, hostname);
            tlsHandler.addListener(this);

            if (log.isEnabled())
                log.info("tls connection established");

            // TLS経由の受信ストリームに置き換え
            input = tlsHandler.getInputStream();
            // TLS経由の送信ストリームに置き換え
            output = tlsHandler.getOutputStream();

            // 例外
            if (input == null) {
                throw new IOException("Could not obtain tlsinputstream.");
            }

            if (output == null)
                throw new IOException("Could not obtain tlsoutputstream.");

            // セットアップ中にクローズされた場合
            synchronized (this) {

                if (closed) {
                    this.close();
                }

            } // synchronized

            // secure becomes true only after both TLS streams were obtained without an exception.
            secure = true;

        } catch (IOException e1) {
            secureFailed = true;
            log.error(failurePrefix, e1);
            throw e1;
        } catch (Throwable t) {
            secureFailed = true;
            log.error(failurePrefix, t);
            throw new IOException(failurePrefix + t.getMessage());
        } finally {

            // prompter is cleared on every path; on failure close also shuts the saved raw streams
            // and the TLS handler.
            this.prompter = null;

            if (secureFailed)
                this.close();

        }


    }

    /**
     * A null or unregistered channel is logged and ignored, so close may call this even when
     * connect never registered the channel.
     */
    private static void unregister(BaseChannel connection) {

        synchronized (idLock) {

            if (connection == null) {
                if (log.isEnabled())
                    log.info("not removing null connection");
                return;
            }

            if (!connectionRegistry.contains(connection)) {
                if (log.isEnabled())
                    log.info("given connection not registered");
                return;
            }

            connectionRegistry.remove(connection);

            // ロギング
            if (log.isEnabled()) {
                log.info("connection id deregistered (closed): " + connection.socketId);
            }

        }

    }

    /**
     * Equal only for the same runtime class and the same socketId, so distinct instances from the
     * constructor compare unequal.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;

        final BaseChannel is = (BaseChannel) o;

        if (this.socketId != is.socketId)
            return false;

        return true;
    }

    /**
     * Derived from socketId alone to match equals; for id 5 the result is 23 * 7 + 5 = 166.
     */
    public int hashCode() {
        int hash = 23;
        hash = hash * 7 + socketId;
        return hash;
    }

    // 証明書のバリデート
    public String validateCertificates(CertificateStructure[] chain, String hostname) throws IOException {
        // 証明書検証が無効の場合
        if (((Integer) AppContext.get("_29")).intValue() != 1) {
            if (log.isEnabled())
                log.info("cert. verif. disabled");
            return null;
        }

        try {
            if (chain == null || chain.length == 0) {
                log.warn("no certificates available");
                throw new IOException("No certificate found!");
            }

            // Null entries are only logged; a null chain[0] throws below and ends in the catch,
            // which returns message 276.
            for (int i = 0; i < chain.length; ++i)
                if (chain[i] == null)
                    log.warn("null certificate at pos: " + i);

            String serverSigAlgorithm = null;

            // Only the six RSA OIDs mapped here pass; any other algorithm, including the DSA OID
            // that describeCertificate names, throws and yields message 276.
            if (chain[0].getSignatureAlgorithm().getAlgorithm().toString().equals("1.2.840.113549.1.1.2")) {
                serverSigAlgorithm = "md2WithRSAEncryption";
            } else if (chain[0].getSignatureAlgorithm().getAlgorithm().toString().equals("1.2.840.113549.1.1.4")) {
                serverSigAlgorithm = "md5WithRSAEncryption";
            } else if (chain[0].getSignatureAlgorithm().getAlgorithm().toString().equals("1.2.840.113549.1.1.5")) {
                serverSigAlgorithm = "sha-1WithRSAEncryption";
            } else if (chain[0].getSignatureAlgorithm().getAlgorithm().toString().equals("1.2.840.113549.1.1.11")) {
                serverSigAlgorithm = "sha256WithRSAEncryption";
            } else if (chain[0].getSignatureAlgorithm().getAlgorithm().toString().equals("1.2.840.113549.1.1.12")) {
                serverSigAlgorithm = "sha384WithRSAEncryption";
            } else if (chain[0].getSignatureAlgorithm().getAlgorithm().toString().equals("1.2.840.113549.1.1.13")) {
                serverSigAlgorithm = "sha512WithRSAEncryption";
            }

            if (serverSigAlgorithm == null) {
                log.warn("unknown signature algorithm: " + chain[0].getSignatureAlgorithm().getAlgorithm().toString());
                throw new IOException("Unknown signature algorithm! " + chain[0].getSignatureAlgorithm().getAlgorithm().toString());
            }

            final StringBuffer sb = new StringBuffer();
            sb.append(Messages.getMessage(171));
            sb.append("\n");
            sb.append(describeCertificate(chain[0]));

            if (log.isEnabled()) {
                log.info("cert count: " + chain.length);
                log.info("cert: " + chain[0].getEndDate().toString());
            }

            // エンコード済みの証明書
            byte[] bytes = chain[0].getDerBytes();

            // 共通名の抽出
            final String cn = extractCommonName(chain[0]);

            // A CN that equals the host ignoring case, or bytes accepted earlier for this host,
            // skips the name check. With CN "*.example.org" and host "a.example.org" the host ends
            // with ".example.org", so no prompt is shown.
            if (!cn.equalsIgnoreCase(hostname) && !isPreviouslyAccepted(hostname, bytes)) {
                final boolean cnWild = cn.toLowerCase().startsWith("*");
                final boolean hnWild = cnWild && hostname.toLowerCase().endsWith(
                        cn.toLowerCase().substring(1));

                if (!(cnWild && hnWild)) {
                    if (log.isWarnEnabled())
                        log.warn("domain-target mismatch: " + cn + "|" + hostname);

                    // On "Ok" the bytes go into trustedCerts for this host; any other answer
                    // throws CodedException2, which the catch turns into message 276.
                    final String response = prompter.askChoice("Query",
                            "Certificate domain and target don't match.  Continue? \n"
                                    + describeCertificate(chain[0]),
                            new String[]{"Ok",
                                    "Cancel"},
                            -1);

                    if (!response.equals("Ok")) {
                        throw new CodedException2(85);
                    }

                    storeAcceptedCert(hostname, bytes);
                }
            } // if

            // Every stored entry is compared by digest; entries whose data is missing are removed
            // from the store during the scan, and the first match ends it.
            final byte[] certData = bytes;
            String foundKey = null;

            // 名前一覧
            final String[] names = listCertificateNames();

            // 証明書をすべてチェックし、ベリファイ済みは即返す
            if (names != null) {

                for (int i = 0; i < names.length; ++i) {
                    byte[] storedData = loadCertificateBytes(names[i]);

                    if (storedData == null) {
                        log.warn("no such cert, removing entry: " + names[i]);
                        removeCertificate(names[i]);
                    } else if (certificatesEqual(certData, 0, certData.length, storedData,
                            0, storedData.length)) {
                        foundKey = names[i];
                        break;
                    }

                } // for

            } // if

            // 一致する証明書があれば受理
            if (foundKey != null) {

                if (log.isEnabled())
                    log.info("matching certificate: " + foundKey);

                return null;
            }

            // A certificate not yet in the store is shown to the user; "Ok" stores it under its CN
            // and returns null, anything else returns message 275.
            final String response = prompter.askChoice("Query", sb.toString(), new String[]{"Ok",
                    "Cancel"}, -1);

            if (response.equals("Ok")) {
                final CertificateStructure certificate = chain[0];

                storeCertificate(certificate);
            }

            if (response.equals("Ok")) {
                return null;
            }

            return Messages.getMessage(275);
        } // try
        catch (Throwable t) {
            log.error("problem validating certificate ", t);
            return Messages.getMessage(276);
        }

    }

    /**
     * Returns false when nothing was accepted for the host, otherwise whether the stored and given
     * encodings digest equally.
     */
    private static boolean isPreviouslyAccepted(String host, byte[] encoding) throws IOException {

        final byte[] certData = (byte[]) trustedCerts.get(host);

        if (certData == null)
            return false;

        if (certificatesEqual(certData, 0, certData.length, encoding, 0, encoding.length)) {

            if (log.isEnabled()) {
                log.info("previously accepted cert.");
            }

            return true;
        }

        return false;
    }

    /**
     * A null encoding removes the host's entry instead of storing null, which Hashtable does not
     * accept.
     */
    private static void storeAcceptedCert(String host, byte[] encoding) {

        if (encoding != null)
            trustedCerts.put(host, encoding);
        else
            trustedCerts.remove(host);
    }

    // 両方のハッシュ値を比較する
    private static boolean certificatesEqual(byte[] buffer1, int offset1, int length1,
                                             byte[] buffer2, int offset2, int length2) throws IOException {

        final Md5Sha1Digest sha = new Md5Sha1Digest(1);
        final byte[] hash1 = new byte[sha.size()];
        final byte[] hash2 = new byte[sha.size()];

        sha.writeBytes(buffer1, offset1, length1);
        sha.readBytes(hash1, 0);
        sha.writeBytes(buffer2, offset2, length2);
        sha.readBytes(hash2, 0);

        return ByteCodec.bytesEqual(hash1, hash2);
    }

    /**
     * Returns an empty string both when no certificate exists under the key and when loading or
     * describing fails; failures are only logged.
     */
    public static String describeStoredCertificate(String key) {
        try {
            final CertificateStructure cert = loadCertificate(key);

            if (cert == null) {
                log.warn("no such cert: " + key);
                return "";
            }

            return describeCertificate(cert);
        } // try
        catch (Exception e) {
            log.error("failed to display certificate: " + key, e);
            return "";
        }
    }

    /**
     * Opens and starts the store once; every later call returns immediately because certStore is
     * already set.
     */
    public static final void loadCertificates() throws CodedException2 {
        if (certStore != null) {
            return;
        }

        // 証明書ストアのオープン
        certStore = AppContext.app.getBackupStore();
        // 起動
        certStore.start();

        // ロギング
        if (log.isEnabled()) {
            log.info("certificates loaded");
        }

    }

    /**
     * The key array may be null; validateCertificates checks for that before iterating.
     */
    public static final String[] listCertificateNames() throws CodedException2 {

        loadCertificates();

        return certStore.keys();

    }

    // キーによってバイト列を取得
    public static final byte[] loadCertificateBytes(String key) throws CodedException2 {

        loadCertificates();
        byte[] data = (byte[]) certStore.get(key);
        return data;

    }

    // キーによって取得
    public static final CertificateStructure loadCertificate(String key) throws CodedException2 {

        loadCertificates();

        try {

            byte[] data = (byte[]) certStore.get(key);

            if (data == null)
                return null;

            CertificateStructure cert = CertificateStructure.getInstance(AbstractNode.parse(data));

            return cert;

        } catch (Exception e) {
            throw new CodedException2(76, "failed to load certificate", e);
        }
    }

    // 証明書の削除
    public static final void removeCertificate(String key) throws CodedException2 {
        try {
            loadCertificates();
            certStore.put(key, null);
            certStore.flush();
        } catch (Exception e) {
            throw new CodedException2(76, "failed to remove certificate: " + key, e);
        }
    }

    // 共通名の取得
    private static final String extractCommonName(CertificateStructure cert) throws CodedException2 {

        String name = cert.getTbsCertificate().getSubject().toString();

        // 取得
        int index = name.indexOf("CN=");

        if (index < 0) {
            throw new CodedException2(76,
                    "Failed to get CN from " + name);
        }

        index += 3;

        int end = 0;

        for (int count = index; count < name.length(); count++) {

            end = count;

            if (name.charAt(count) == ' ' || name.charAt(count) == ',' || name.charAt(count) == '\n') {
                break;
            }

        }

        // When no separator was found the loop ends with end on the last index, so end is raised
        // by one to keep the final character in the substring.
        if (end == name.length() - 1)
            end++;

        if (end < 0) {
            throw new CodedException2(76,
                    "Failed to get CN from " + name);
        }

        String cn = name.substring(index, end);
        if (log.isEnabled())
            log.info("CN: " + cn);
        return cn;
    }

    // 登録
    public static final void storeCertificate(CertificateStructure cert)
            throws CodedException2 {
        loadCertificates();

        try {

            String key = extractCommonName(cert);

            certStore.put(key, cert.getDerBytes());
            certStore.schedule();

        } catch (Exception e) {
            throw new CodedException2(76, "failed to store certificate", e);
        }
    }

    // 文字字列に変換する。
    public static final String describeCertificate(CertificateStructure certificate) {

        final ByteCodec r = new ByteCodec();
        StringBuffer result = new StringBuffer();
        String serverSigAlgorithm = null;

        if (certificate.getSignatureAlgorithm().getAlgorithm().toString().equals("1.2.840.113549.1.1.2"))
            serverSigAlgorithm = "md2WithRSAEncryption";
        else if (certificate.getSignatureAlgorithm().getAlgorithm().toString().equals("1.2.840.113549.1.1.4"))
            serverSigAlgorithm = "md5WithRSAEncryption";
        else if (certificate.getSignatureAlgorithm().getAlgorithm().toString().equals("1.2.840.113549.1.1.5"))
            serverSigAlgorithm = "sha-1WithRSAEncryption";
        else if (certificate.getSignatureAlgorithm().getAlgorithm().toString().equals("1.2.840.113549.1.1.11"))
            serverSigAlgorithm = "sha256WithRSAEncryption";
        else if (certificate.getSignatureAlgorithm().getAlgorithm().toString().equals("1.2.840.113549.1.1.12"))
            serverSigAlgorithm = "sha384WithRSAEncryption";
        else if (certificate.getSignatureAlgorithm().getAlgorithm().toString().equals("1.2.840.113549.1.1.13"))
            serverSigAlgorithm = "sha512WithRSAEncryption";
        else if (certificate.getSignatureAlgorithm().getAlgorithm().toString().equals("1.2.840.10040.4.3"))
            serverSigAlgorithm = "id-dsa-with-sha1";

        if (log.isEnabled()) {
            log.info("signature algorithm: " + serverSigAlgorithm);
        }

        try {
            // If the fingerprint fails it is logged and left out, and the rest of the description
            // is still built.
            result.append(r.fingerprint(certificate.getDerBytes()));
        } catch (Exception e) {
            log.error("failed to get fingerprints!", e);
        }

        result.append(Messages.getMessage(175));
        result.append("\n");
        result.append(certificate.getVersionNumber());
        result.append("\n");
        result.append(Messages.getMessage(172));
        result.append("\n");
        result.append(certificate.getStartDate());
        result.append("\n");
        result.append(Messages.getMessage(176));
        result.append("\n");
        result.append(certificate.getIssuer().toString());
        result.append("\n");
        result.append(Messages.getMessage(177));
        result.append("\n");
        result.append(certificate.getSubject().toString());
        result.append("\n");
        result.append(Messages.getMessage(174));
        result.append("\n");
        result.append(certificate.getEndDate());
        result.append("\n");
        result.append(Messages.getMessage(179));
        result.append("\n");
        result.append(serverSigAlgorithm);
        result.append("\n");

        return result.toString();

    }


}
