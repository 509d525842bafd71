package unnamed;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.cipher.Cipher;
import org.apache.sshd.common.compression.BuiltinCompressions;
import org.apache.sshd.common.compression.Compression;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.kex.KeyExchangeFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.mac.Mac;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.signature.Signature;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.UserAuthFactory;
import org.apache.sshd.server.auth.keyboard.DefaultKeyboardInteractiveAuthenticator;
import org.apache.sshd.server.auth.keyboard.UserAuthKeyboardInteractiveFactory;
import org.apache.sshd.server.auth.password.UserAuthPasswordFactory;
import org.apache.sshd.server.auth.pubkey.UserAuthPublicKeyFactory;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.shell.InteractiveProcessShellFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Test helper: an in-process Apache MINA SSHD server on 127.0.0.1 (free port) offering the old
 * algorithms the client speaks (dh group1 / gex-sha1, ssh-rsa and ssh-dss host keys, aes/3des
 * cbc and ctr, hmac-md5/sha1(-96), zlib), password, keyboard-interactive and publickey login,
 * the SFTP subsystem on a folder, direct-tcpip and a shell.
 */
public final class SftpServer {
    public static final String USER = "phone";
    public static final String PASSWORD = "secret";

    /**
     * Host keys are shared by every server of the JVM, so a host key stored by a client in one
     * test matches the next server.
     */
    private static KeyPair rsaHostKey;
    private static KeyPair dsaHostKey;

    private final SshServer sshd;
    private final File root;
    /** Public keys accepted for USER (publickey login). */
    public final List<PublicKey> authorizedKeys = Collections.synchronizedList(new ArrayList<PublicKey>());

    private SftpServer(SshServer sshd, File root) {
        this.sshd = sshd;
        this.root = root;
    }

    /** Starts a server whose SFTP root ("/") is rootDir; host keys are shared within the JVM. */
    public static SftpServer start(File rootDir) throws Exception {
        return start(rootDir, null);
    }

    /**
     * Starts a server; hostKeyAlgorithm "ssh-rsa" or "ssh-dss" limits the host key offered
     * (null offers both, RSA first).
     */
    public static SftpServer start(File rootDir, String hostKeyAlgorithm) throws Exception {
        return start(rootDir, hostKeyAlgorithm, 0);
    }

    /** Starts a server on the given port of 127.0.0.1 (0: a free one). */
    public static synchronized SftpServer start(File rootDir, String hostKeyAlgorithm, int port) throws Exception {
        // The method is synchronized, so the keys are made only once; ssh-dss host keys are
        // 1024-bit DSA.
        if (rsaHostKey == null) {
            rsaHostKey = generate("RSA", 2048);
            dsaHostKey = generate("DSA", 1024);
        }
        // The folder must exist before the virtual file system is rooted on it.
        rootDir.mkdirs();
        SshServer sshd = SshServer.setUpDefaultServer();
        final SftpServer server = new SftpServer(sshd, rootDir);
        sshd.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; getPort and node read the bound port after
        // start.
        sshd.setPort(port);
        List<NamedFactory<Signature>> sigs = new ArrayList<NamedFactory<Signature>>();
        if ("ssh-dss".equals(hostKeyAlgorithm)) {
            sshd.setKeyPairProvider(KeyPairProvider.wrap(dsaHostKey));
        } else if ("ssh-rsa".equals(hostKeyAlgorithm)) {
            sshd.setKeyPairProvider(KeyPairProvider.wrap(rsaHostKey));
        } else {
            // Both host keys, RSA first.
            sshd.setKeyPairProvider(KeyPairProvider.wrap(rsaHostKey, dsaHostKey));
        }
        // ssh-dss signatures stay listed even when only the RSA key is provided; the rsa-sha2 ones
        // serve newer clients.
        sigs.add(BuiltinSignatures.rsa);
        sigs.add(BuiltinSignatures.dsa);
        sigs.add(BuiltinSignatures.rsaSHA256);
        sigs.add(BuiltinSignatures.rsaSHA512);
        sshd.setSignatureFactories(sigs);
        // The old group1 and gex-sha1 exchanges are put ahead of the defaults, which stay
        // available.
        List<KeyExchangeFactory> kex = new ArrayList<KeyExchangeFactory>(NamedFactory.setUpTransformedFactories(false,
                Arrays.asList(BuiltinDHFactories.dhg1, BuiltinDHFactories.dhgex), ServerBuilder.DH2KEX));
        kex.addAll(sshd.getKeyExchangeFactories());
        sshd.setKeyExchangeFactories(kex);
        sshd.setCipherFactories(Arrays.<NamedFactory<Cipher>>asList(BuiltinCiphers.aes128ctr, BuiltinCiphers.aes192ctr,
                BuiltinCiphers.aes256ctr, BuiltinCiphers.aes128cbc, BuiltinCiphers.aes192cbc, BuiltinCiphers.aes256cbc,
                BuiltinCiphers.tripledescbc));
        sshd.setMacFactories(Arrays.<NamedFactory<Mac>>asList(BuiltinMacs.hmacsha1, BuiltinMacs.hmacmd5,
                BuiltinMacs.hmacsha196, BuiltinMacs.hmacmd596, BuiltinMacs.hmacsha256));
        sshd.setCompressionFactories(Arrays.<NamedFactory<Compression>>asList(BuiltinCompressions.none,
                BuiltinCompressions.zlib, BuiltinCompressions.delayedZlib));
        // Only USER with PASSWORD logs in.
        sshd.setPasswordAuthenticator((u, p, s) -> USER.equals(u) && PASSWORD.equals(p));
        // Asks for the password and checks it with the password authenticator above.
        sshd.setKeyboardInteractiveAuthenticator(DefaultKeyboardInteractiveAuthenticator.INSTANCE);
        // The list is read at every login, so keys added to authorizedKeys after start apply to
        // later logins.
        sshd.setPublickeyAuthenticator((u, k, s) -> {
            if (!USER.equals(u)) {
                return false;
            }
            // Iterating a synchronized list requires holding its lock.
            synchronized (server.authorizedKeys) {
                for (PublicKey a : server.authorizedKeys) {
                    // Keys match when their encoded forms are equal byte for byte.
                    if (Arrays.equals(a.getEncoded(), k.getEncoded())) {
                        return true;
                    }
                }
            }
            return false;
        });
        // The client's "/" is the absolute root folder.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(rootDir.toPath().toAbsolutePath()));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.setShellFactory(new InteractiveProcessShellFactory());
        sshd.start();
        return server;
    }

    /**
     * For tries by hand: java -cp ... unnamed.SftpServer ROOT [PORT]; user "phone", password
     * "secret"; runs until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        // Here the default port is 2222, not a free one.
        SftpServer server = start(new File(args[0]), null, args.length > 1 ? Integer.parseInt(args[1]) : 2222);
        System.out.println("SFTP server on 127.0.0.1:" + server.getPort() + ", user " + USER + ", password "
                + PASSWORD + ", root " + server.getRoot().getAbsolutePath());
        // Keeps the main thread alive while the server's threads serve.
        Thread.sleep(Long.MAX_VALUE);
    }

    private static KeyPair generate(String alg, int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
        g.initialize(bits);
        return g.generateKeyPair();
    }

    /** The port the server listens on (127.0.0.1). */
    public int getPort() {
        return sshd.getPort();
    }

    /** An SFTP address of this server for USER with PASSWORD. */
    public ConfigNode node() {
        ConfigNode node = new ConfigNode(ConfigNode.SFTP);
        node.set(ConfigNode.HOST, "127.0.0.1");
        node.set(ConfigNode.PORT, Integer.toString(getPort()));
        node.set(ConfigNode.USER, USER);
        node.set(ConfigNode.PASSWORD, PASSWORD);
        return node;
    }

    /** The folder the client sees as "/". */
    public File getRoot() {
        return root;
    }

    /** The RSA host key (the same for every server of this JVM). */
    public static PublicKey getRsaHostKey() {
        return rsaHostKey.getPublic();
    }

    /** The DSA host key (the same for every server of this JVM). */
    public static PublicKey getDsaHostKey() {
        return dsaHostKey.getPublic();
    }

    /** Limits the server to the given algorithms (null keeps a category as is), e.g. for one cipher per test. */
    public void restrict(String cipher, String mac, String compression) {
        if (cipher != null) {
            sshd.setCipherFactories(Collections.<NamedFactory<Cipher>>singletonList(BuiltinCiphers.fromFactoryName(cipher)));
        }
        if (mac != null) {
            sshd.setMacFactories(Collections.<NamedFactory<Mac>>singletonList(BuiltinMacs.fromFactoryName(mac)));
        }
        if (compression != null) {
            sshd.setCompressionFactories(Collections.<NamedFactory<Compression>>singletonList(
                    BuiltinCompressions.fromFactoryName(compression)));
        }
    }

    /** Limits the key exchange to one method, e.g. "diffie-hellman-group-exchange-sha1". */
    public void restrictKex(String name) {
        // A name that matches none leaves the list empty, so no key exchange can be agreed.
        List<KeyExchangeFactory> kex = new ArrayList<KeyExchangeFactory>();
        for (KeyExchangeFactory f : sshd.getKeyExchangeFactories()) {
            if (f.getName().equals(name)) {
                kex.add(f);
            }
        }
        sshd.setKeyExchangeFactories(kex);
    }

    /** Limits user authentication to the given methods ("password", "keyboard-interactive", "publickey"). */
    public void restrictAuth(String... methods) {
        List<UserAuthFactory> auth = new ArrayList<UserAuthFactory>();
        for (String m : methods) {
            // Unknown names are skipped; with none known, the list is empty.
            if (m.equals("password")) {
                auth.add(UserAuthPasswordFactory.INSTANCE);
            } else if (m.equals("keyboard-interactive")) {
                auth.add(UserAuthKeyboardInteractiveFactory.INSTANCE);
            } else if (m.equals("publickey")) {
                auth.add(UserAuthPublicKeyFactory.INSTANCE);
            }
        }
        sshd.setUserAuthFactories(auth);
    }

    /** Stops the server at once. */
    public void stop() throws Exception {
        // Open sessions are closed at once, without a graceful shutdown.
        sshd.stop(true);
    }
}
