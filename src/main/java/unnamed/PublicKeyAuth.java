package unnamed;

import java.io.IOException;

/**
 * SSH "publickey" user authentication: each stored key is tried in turn with a signed request
 * until one is accepted.
 */
class PublicKeyAuth extends UserAuth
{
	private static final Logger log = Logger.getLogger(PublicKeyAuth.class);

	/**
	 * Returns true on SSH_MSG_USERAUTH_SUCCESS, false when no key is stored or none is accepted. A
	 * failure reply with partial success set throws LabeledItem carrying the server's list of
	 * methods.
	 */
	public boolean init(SessionContext session, LoginInfo i_ui, ConfigNode settings)
		throws Exception
	{
		super.init(session, i_ui, settings);

		// Check if there are any keys available
		SshKey[] key = session.keyStore.getHostKeys();

		// No stored keys means this method cannot authenticate.
		if (key.length == 0)
			return false;

		// Send auth request
		byte[] user = ByteCodec.encode(this.user);

		for (int i = 0; i < key.length; ++i)
		{
			// Create the public key blob for authentication (type 2 is DSS, 0 is RSA)
			byte[] pkBlob = null;

			// Only types 2 and 0 are supported; any other key type aborts every attempt.
			if (key[i].getType() == 2)
				pkBlob = SshKey.dssBlob(key[i]);
			else if (key[i].getType() == 0)
				pkBlob = SshKey.rsaPublicBlob(key[i]);
			else throw new IOException("invalid type");

			// Send packet
			connection.beginPacket();
			this.transport.putByte((byte)50); // SSH_MSG_USERAUTH_REQUEST
			this.transport.append(user);
			this.transport.append(ByteCodec.encode("ssh-connection"));
			this.transport.append(ByteCodec.encode("publickey"));
			// TRUE: this request carries a signature and is not merely a query whether the key
			// would be accepted.
			this.transport.putByte((byte)1);
			this.transport.append((key[i].getType() == 2)
				? ByteCodec.encode("ssh-dss")
				: ByteCodec.encode("ssh-rsa")); // Algorithm name
			this.transport.append(pkBlob); // Algorithm data

			// Create signature / data fields
			byte[] sessionId = session.getSessionId();
			// Signed data is the 4-byte big-endian session id length, the id, then the request
			// payload from byte 5 of the packet buffer onwards.
			byte[] sigData = new byte[4 + sessionId.length +
				this.transport.index - 5];
			// The session id is written as an SSH string. Byte 5 of the buffer is the message
			// code, so the signed payload begins with the 50. E.g. a 20-byte id and a buffer
			// filled to index 305 give 4 + 20 + 300 = 324 bytes.
			sigData[0] = (byte)(sessionId.length >>> 24);
			sigData[1] = (byte)(sessionId.length >>> 16);
			sigData[2] = (byte)(sessionId.length >>> 8);
			sigData[3] = (byte)sessionId.length;
			System.arraycopy(sessionId, 0, sigData, 4, sessionId.length);
			System.arraycopy(this.transport.data, 5, sigData, 4 +
				sessionId.length, this.transport.index - 5);

			// Create signature blob
			byte[] sigBlob = null;

			if (key[i].getType() == 2)
			{
				sigBlob = SshKey.dssSignatureBlob(SshKey.signDsa(sigData,
					key[i], AppContext.app.getDigest()));
			}
			else sigBlob = SshKey.rsaSignatureBlob(SshKey.signRsa(sigData,
				key[i]));

			// Send final signature
			this.transport.append(sigBlob);
			// The signature blob is appended only after sigData was copied, because the signature
			// is not part of the data it signs.
			session.write(connection);

			// Banners are shown and reading continues; failure or any other reply moves on to the
			// next key.
			while (true)
			{
				// The reply is read into the shared packet buffer, replacing the request that was
				// just sent.
				this.transport = session.readPacket(this.transport);

				// If SSH_MSG_USERAUTH_SUCCESS then return true.
				// If SSH_MSG_USERAUTH_FAILURE then continue with
				// next loop. Otherwise abort sequence.
				// SSH_MSG_USERAUTH_BANNER is singled out because it can
				// otherwise foil SSH_MSG_USERAUTH_FAILURE/_SUCCESS test.
				int b = this.transport.getCommand() & 0xFF;

				// SSH_MSG_USERAUTH_SUCCESS
				if (b == 52)
				{
					if (log.isDebugEnabled())
						log.debug("SSH_MSG_USERAUTH_SUCCESS");

					return true;
				}

				// SSH_MSG_USERAUTH_BANNER: read and show all banner messages
				else if (b == 53)
				{
					if (log.isDebugEnabled())
						log.debug("SSH_MSG_USERAUTH_BANNER");

					// Rewinds and skips length, padding length and message code, then reads the
					// banner text and the language tag.
					this.transport.reset();
					this.transport.getInt();
					this.transport.getByte();
					this.transport.getByte();
					byte[] message = this.transport.getString();
					this.transport.getString();
					String text = ByteCodec.decode(message);
					// Show it to the user
					i_ui.askChoice(Messages.getMessage(150), text,
						new String[] {"Ok"}, 0); // Ignore output
					continue;
				}
				// SSH_MSG_USERAUTH_FAILURE: break to next key to try
				else if (b == 51)
				{
					if (log.isDebugEnabled())
						log.debug("SSH_MSG_USERAUTH_FAILURE");

					// Same header skip as for the banner before reading the failure fields.
					this.transport.reset();
					this.transport.getInt();
					this.transport.getByte();
					this.transport.getByte();
					// In a failure reply this string is the list of methods that can continue,
					// which is what the thrown LabeledItem carries.
					byte[] original = this.transport.getString();
					if (original != null)
						log.info("msg: " + ByteCodec.decode(original));

					// A non-zero value aborts with the server's message
					if (this.transport.getByte() != 0)
						throw new LabeledItem(ByteCodec.decode(original));
				}
				// Otherwise complain and try next key
				else if (log.isDebugEnabled())
					log.debug("unexpected fail: (" + b + ")");
				// Leaves the read loop, so the next key is tried.
				break;
			} // end while (true)
		} // end for i

		// At this point nothing was successful
		return false;
	}
}
