package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrfUtil {

    static byte[] toBytes(final String s) {
        final char[] chars = s.toCharArray();
        final byte[] bytes = new byte[chars.length];
        // Keeps only the low 8 bits of each char, so only single-byte characters survive intact.
        for (int i = 0; i != bytes.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    /**
     * Reads and validates the version value.
     *
     * @param in
     *            - input stream to read from.
     * @param sink
     *            - error sink to set correct TLS errors.
     * @throws IOException
     */
    protected static void readVersion(final InputStream in, final TlsConnection sink)
            throws IOException {
        final int major = in.read();
        final int minor = in.read();
        // 3.0 maps to version 0, and 3.x with x of 1 or more maps to version 1. Anything else,
        // including -1 from an ended stream, sends fatal alert 70 (protocol_version).
        if (major == 3 && minor == 0) {
            sink.setProtocolVersion(0);
        } else if (major == 3 && minor >= 1) {
            sink.setProtocolVersion(1);
        } else {
            sink.sendAlert((short) 2, (short) 70);
        }
    }

    protected static void writeVersion(final OutputStream out,
            final int versionNumber) throws IOException {
        out.write(3);
        // Any version number other than 0 is written as 3.1.
        if (versionNumber == 0) {
            out.write(0);
        } else {
            out.write(1);
        }
    }

    protected static void writeVersion(final byte[] buf, int off,
            final int versionNumber) throws IOException {
        // Writes two bytes at off, so buf needs room for off + 2.
        buf[off++] = 3;
        if (versionNumber == 0) {
            buf[off] = 0;
        } else {
            buf[off] = 1;
        }
    }

    /**
     * P_hash data expansion using an HMAC over the given hash.
     *
     * @param mac
     *            the hash
     * @param secret
     * @param seed
     * @param out
     */
    private static void pHash(final Digest mac, final byte[] secret, final byte[] seed,
            final byte[] out) {
        final Hmac hmac = new Hmac(mac);
        final ByteArrayHolder secretHolder = new ByteArrayHolder(secret);
        byte[] a = seed;
        final int macSize = mac.size();
        // Ceiling division. For example, 48 output bytes need 3 rounds with a 16-byte MAC, and 3
        // rounds with a 20-byte MAC, whose last copy takes only 8 bytes.
        final int iterations = (out.length + macSize - 1) / macSize;

        final byte[] aEncr = new byte[hmac.getMacSize()];
        final byte[] block = new byte[hmac.getMacSize()];

        for (int i = 0; i < iterations; i++) {
            // Each round computes A(i) = HMAC(secret, A(i-1)) and then block = HMAC(secret, A(i) +
            // seed), re-initializing with the secret each time.
            hmac.init(secretHolder);
            hmac.update(a, 0, a.length);
            hmac.doFinal(aEncr, 0);

            // aEncr is reused every round. It is fed in full before doFinal overwrites it.
            a = aEncr;

            hmac.init(secretHolder);
            hmac.update(a, 0, a.length);
            hmac.update(seed, 0, seed.length);
            hmac.doFinal(block, 0);

            // The last block is cut to what remains of out.
            System.arraycopy(block, 0, out, macSize * i, Math.min(macSize, out.length - macSize * i));
        }
    }

    /**
     * Expansion of a shared secret to TLS key material.
     *
     * @param secret
     *            - premaster secret
     * @param label
     *            describes the kind of use
     * @param seed
     * @param out
     *            - output buffer
     */
    protected static void prf(final byte[] secret, final byte[] label, final byte[] seed,
            final byte[] out) {
        /*
         * The halves overlap by one byte if the length is uneven.
         */
        final int size = (secret.length + 1) / 2;
        // For example, a 48-byte secret gives halves 0..23 and 24..47. A 47-byte secret gives size
        // 24, so s1 is bytes 0..23 and s2 is bytes 23..46.
        byte[] s1 = new byte[size];
        byte[] s2 = new byte[size];
        System.arraycopy(secret, 0, s1, 0, size);
        System.arraycopy(secret, secret.length - size, s2, 0, size);

        final byte[] labelSeed = new byte[label.length + seed.length];
        System.arraycopy(label, 0, labelSeed, 0, label.length);
        System.arraycopy(seed, 0, labelSeed, label.length, seed.length);

        final byte[] md5Out = new byte[out.length];

        // The P_hash with digest 0 goes to md5Out and the one with digest 1 straight into out.
        // XORing the two gives the result.
        pHash(new Md5Sha1Digest(0), s1, labelSeed, md5Out);
        pHash(new Md5Sha1Digest(1), s2, labelSeed, out);

        for (int i = 0; i < out.length; i++) {
            out[i] ^= md5Out[i];
        }
    }

    /**
     * Computes the SSL 3.0 style MD5 and SHA-1 hashes of the seed and the master secret
     * with the padding constants, and returns both results concatenated.
     *
     * @param master
     * @param digest
     * @param seed
     * @return the MD5 result followed by the SHA-1 result
     */
    protected static byte[] deriveKeys(final byte[] master, final CombinedDigest digest,
            final byte[] seed) {
        final Digest md5 = digest.getMd5Digest();
        final Digest sha = digest.getSha1Digest();

        final byte[] md5res = new byte[md5.size()];
        final byte[] shares = new byte[sha.size()];

        /*
         * first MD5
         */
        md5.writeBytes(seed, 0, seed.length);
        // Inner hash order is seed, master, PAD1. The outer hash then feeds master, PAD2 and the
        // inner result, and must start from an empty state after close().
        md5.writeBytes(master, 0, master.length);
        md5.writeBytes(TlsConnection.MD5_PAD1, 0, TlsConnection.MD5_PAD1.length);
        md5.readBytes(md5res, 0);
        md5.close();
        md5.writeBytes(master, 0, master.length);
        md5.writeBytes(TlsConnection.MD5_PAD2, 0, TlsConnection.MD5_PAD2.length);
        md5.writeBytes(md5res, 0, md5res.length);
        // md5res is both input and output. It is fed in full before readBytes overwrites it.
        md5.readBytes(md5res, 0);

        /*
         * SHA
         */
        sha.writeBytes(seed, 0, seed.length);
        sha.writeBytes(master, 0, master.length);
        sha.writeBytes(TlsConnection.SHA_PAD1, 0, TlsConnection.SHA_PAD1.length);
        sha.readBytes(shares, 0);
        sha.close();
        sha.writeBytes(master, 0, master.length);
        sha.writeBytes(TlsConnection.SHA_PAD2, 0, TlsConnection.SHA_PAD2.length);
        sha.writeBytes(shares, 0, shares.length);
        // shares is reused the same way: it is fed in full before readBytes overwrites it.
        sha.readBytes(shares, 0);

        // The result is the MD5 part followed by the SHA-1 part, for example 16 + 20 = 36 bytes.
        final byte[] out = new byte[sha.size() + md5.size()];

        System.arraycopy(md5res, 0, out, 0, md5res.length);
        System.arraycopy(shares, 0, out, md5res.length, shares.length);
        return out;
    }

    /**
     * Expands some key to desired length.
     *
     * @param key
     *            - seed of random bits
     * @param firstRandom
     *            - random hashed first
     * @param secondRandom
     * @param output
     *            - where the keys go to.
     */
    public static void ssl3Expand(final byte[] key, final byte[] firstRandom, final byte[] secondRandom,
            final byte[] output) {
        int counter = 0;
        // buf holds at most 20 prefix bytes, so output may be at most 20 rounds * 16 = 320 bytes.
        final byte[] buf = new byte[20];
        final Md5Sha1Digest md5 = new Md5Sha1Digest(0);
        final Md5Sha1Digest sha = new Md5Sha1Digest(1);

        final byte[] dst1 = new byte[md5.size()];
        final byte[] dst2 = new byte[sha.size()];

        // Each round yields 16 bytes. Round n is prefixed with n copies of 64 + n: "A", "BB",
        // "CCC" and so on.
        for (int i = 0; i < output.length; i += 16) {

            counter++;
            for (int c = 0; c < counter; c++) {
                buf[c] = (byte) (64 + counter);
            }
            /*
             * First digest.
             */
            sha.writeBytes(buf, 0, counter);
            sha.writeBytes(key, 0, key.length);
            sha.writeBytes(firstRandom, 0, firstRandom.length);
            sha.writeBytes(secondRandom, 0, secondRandom.length);
            sha.readBytes(dst2, 0);

            md5.writeBytes(key, 0, key.length);
            md5.writeBytes(dst2, 0, dst2.length);

            md5.readBytes(dst1, 0);
            // The last round copies only what remains. For example, a 40-byte output takes 16, 16
            // and then 8 bytes.
            System.arraycopy(dst1, 0, output, i,
                    16 > output.length - i ? output.length - i : 16);
        }
    }
}
