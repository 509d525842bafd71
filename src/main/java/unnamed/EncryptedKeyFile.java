package unnamed;

/**
 * Private key file in the PuTTY-User-Key-File-2 (.ppk) format: RSA or DSA, unencrypted or
 * aes256-cbc. The private part is checked with the file's HMAC-SHA1 before it is used.
 */
public class EncryptedKeyFile
{
	private static final String HEADER = "PuTTY-User-Key-File-2: ";

	private final byte[] data;
	private String type;
	private String encryption;
	private String comment;
	private byte[] publicBlob;
	private byte[] privateBlob;
	private byte[] mac;

	public EncryptedKeyFile(byte[] data)
	{
		this.data = data;
	}

	public static boolean isFormat(byte[] data)
	{
		if (data.length < HEADER.length())
		{
			return false;
		}
		// Only the header is compared, and the bytes are decoded with the platform default
		// charset.
		return new String(data, 0, HEADER.length()).equals(HEADER);
	}

	public void parse() throws CodedException2
	{
		// Lines are split on '\n' and trimmed, so files with "\r\n" endings parse too. Unknown
		// names and lines without ": " are skipped.
		String[] lines = ByteCodec.split(new String(data), '\n');
		int i = 0;
		while (i < lines.length)
		{
			String line = lines[i++].trim();
			int colon = line.indexOf(": ");
			if (colon < 0)
			{
				continue;
			}
			String name = line.substring(0, colon);
			String value = line.substring(colon + 2).trim();
			if (name.equals("PuTTY-User-Key-File-2"))
			{
				type = value;
			}
			else if (name.equals("Encryption"))
			{
				encryption = value;
			}
			else if (name.equals("Comment"))
			{
				comment = value;
			}
			else if (name.equals("Public-Lines") || name.equals("Private-Lines"))
			{
				// A count that is not a number throws NumberFormatException. The next count lines
				// are joined as base64, or fewer if the file ends first.
				int count = Integer.parseInt(value);
				StringBuffer sb = new StringBuffer();
				for (int k = 0; k < count && i < lines.length; k++)
				{
					sb.append(lines[i++].trim());
				}
				byte[] blob = ByteCodec.decodeBase64(sb.toString());
				if (name.startsWith("Public"))
				{
					publicBlob = blob;
				}
				else
				{
					privateBlob = blob;
				}
			}
			else if (name.equals("Private-MAC"))
			{
				mac = SshKey.fromHex(value);
			}
		}
		// Comment is optional. The other five fields must all be present.
		if (type == null || encryption == null || publicBlob == null || privateBlob == null || mac == null)
		{
			throw new CodedException2(29, "invalid key file");
		}
		if (!type.equals("ssh-rsa") && !type.equals("ssh-dss"))
		{
			throw new CodedException2(29, "unsupported key type " + type);
		}
		if (!encryption.equals("none") && !encryption.equals("aes256-cbc"))
		{
			throw new CodedException2(29, "unsupported encryption " + encryption);
		}
	}

	public boolean isEncrypted()
	{
		return !"none".equals(encryption);
	}

	public String getType()
	{
		return type;
	}

	/**
	 * True when the private part decrypted with the password matches the file's MAC.
	 */
	public boolean checkPassword(String password)
	{
		byte[] pass = ByteCodec.encode(password);
		byte[] plain = decrypt(pass);
		// The MAC key is the SHA-1 of the fixed label followed by the password, and it is derived
		// even for unencrypted files.
		Md5Sha1Digest sha = new Md5Sha1Digest(1);
		byte[] prefix = ByteCodec.encode("putty-private-key-file-mac-key");
		sha.writeBytes(prefix, 0, prefix.length);
		sha.writeBytes(pass, 0, pass.length);
		byte[] macKey = new byte[20];
		sha.readBytes(macKey, 0);
		Hmac hmac = new Hmac(new Md5Sha1Digest(1));
		hmac.init(new ByteArrayHolder(macKey));
		// The MAC covers the type, encryption, comment, public blob and decrypted private blob, in
		// that order. A missing comment counts as empty.
		Transport t = new Transport(publicBlob.length + plain.length + 256);
		t.append(ByteCodec.encode(type));
		t.append(ByteCodec.encode(encryption));
		t.append(ByteCodec.encode(comment == null ? "" : comment));
		t.append(publicBlob);
		t.append(plain);
		byte[] macData = t.toByteArray();
		hmac.update(macData, 0, macData.length);
		byte[] out = new byte[hmac.getMacSize()];
		hmac.doFinal(out, 0);
		if (out.length != mac.length)
		{
			return false;
		}
		for (int i = 0; i < out.length; i++)
		{
			if (out[i] != mac[i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Fills the key's public and private values; the password must have passed checkPassword.
	 */
	public void decryptInto(String password, SshKey key) throws CodedException2
	{
		if (!checkPassword(password))
		{
			throw new CodedException2(76, "Invalid pass!");
		}
		Transport pub = new Transport(publicBlob);
		pub.index = publicBlob.length;
		// The private blob is decrypted again here; checkPassword does not keep its result.
		Transport priv = new Transport(decrypt(ByteCodec.encode(password)));
		priv.index = priv.data.length;
		// The first string of the public blob is the key type name. It is read and dropped before
		// the numbers.
		pub.getString();
		if (type.equals("ssh-rsa"))
		{
			// For RSA the public blob holds e then n, and the private blob begins with d.
			key.exponent = new Blob(pub.getMPInt());
			key.modulus = new Blob(pub.getMPInt());
			key.privateExponent = new Blob(priv.getMPInt());
		}
		else
		{
			// For DSA the public blob holds p, q, g and y, and the private blob begins with x.
			key.p = new Blob(pub.getMPInt());
			key.q = new Blob(pub.getMPInt());
			key.g = new Blob(pub.getMPInt());
			key.y = new Blob(pub.getMPInt());
			key.x = new Blob(priv.getMPInt());
		}
	}

	/**
	 * The private blob in clear: AES-256-CBC with a zero IV, keyed with SHA-1(0,0,0,0,pass) and
	 * SHA-1(0,0,0,1,pass).
	 */
	private byte[] decrypt(byte[] pass)
	{
		if (!isEncrypted())
		{
			// This is the stored array itself, not a copy.
			return privateBlob;
		}
		// Two SHA-1 outputs of 20 bytes fill the buffer, round 0 at offset 0 and round 1 at offset
		// 20.
		byte[] key = new byte[40];
		Md5Sha1Digest sha = new Md5Sha1Digest(1);
		for (int n = 0; n < 2; n++)
		{
			byte[] seq = { 0, 0, 0, (byte) n };
			sha.writeBytes(seq, 0, 4);
			sha.writeBytes(pass, 0, pass.length);
			sha.readBytes(key, n * 20);
			sha.close();
		}
		KeyLoader aes = new KeyLoader(2);
		aes.init(1, key, new byte[16]);
		// The plain text has the same length as the private blob; no padding is removed.
		byte[] plain = new byte[privateBlob.length];
		aes.process(privateBlob, 0, privateBlob.length, plain, 0);
		return plain;
	}
}
