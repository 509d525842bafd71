package unnamed;

/**
 * The "password" user authentication: sends the stored password of the profile, or asks the
 * user for one when none is stored. A cancelled prompt ends the method.
 */
class PasswordAuth extends UserAuth
{
    public boolean init(SessionContext context, LoginInfo info, ConfigNode node) throws Exception
    {
        super.init(context, info, node);
        // A password stored in the profile is tried first; the user is prompted only when none is
        // stored or after a rejection.
        String password = this.node == null ? null : this.node.get(ConfigNode.PASSWORD);
        boolean asked = false;
        while (true)
        {
            if (password == null || asked)
            {
                // Returning null here means the prompt was cancelled, which ends this method with
                // AuthMethodException.
                password = info.askConfirm("Password", this.user + "@" + context.getHost(), true, "");
                if (password == null)
                {
                    throw new AuthMethodException("password");
                }
            }
            this.connection.beginPacket();
            // SSH_MSG_USERAUTH_REQUEST for method "password"; the FALSE flag that follows means no
            // password change.
            this.transport.putByte((byte) 50);
            this.transport.append(ByteCodec.encode(this.user));
            this.transport.append(ByteCodec.encode("ssh-connection"));
            this.transport.append(ByteCodec.encode("password"));
            this.transport.putByte((byte) 0);
            this.transport.append(ByteCodec.encode(password));
            context.write(this.connection);
            while (true)
            {
                this.transport = context.readPacket(this.transport);
                int command = this.transport.getCommand() & 0xff;
                if (command == 52)
                {
                    return true;
                }
                if (command == 53)
                {
                    this.transport.getInt();
                    this.transport.getByte();
                    this.transport.getByte();
                    byte[] message = this.transport.getString();
                    // A banner does not end the attempt; reading goes on for the actual reply.
                    info.askChoice(Messages.getMessage(150), ByteCodec.decode(message), new String[] {"Ok"}, 0);
                    continue;
                }
                if (command == 51)
                {
                    this.transport.getInt();
                    this.transport.getByte();
                    this.transport.getByte();
                    byte[] methods = this.transport.getString();
                    // A partial success flag means the password was accepted but more methods are
                    // required; the thrown message carries their list.
                    if (this.transport.getByte() != 0)
                    {
                        throw new LabeledItem(ByteCodec.decode(methods));
                    }
                    // A plain failure leaves the loop and may try again.
                    break;
                }
                // 60 asks for a new password, which is not supported
                return false;
            }
            // At most two attempts: the stored or first entered password, then one prompted retry.
            // A second failure or a cancel returns false.
            if (asked || info.isCancelled())
            {
                return false;
            }
            asked = true;
        }
    }
}
