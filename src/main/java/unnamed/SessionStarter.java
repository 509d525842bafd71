package unnamed;

/**
 * Sends the "shell" channel request.
 */
public class SessionStarter extends ChannelRequestSender
{
    public void start(SessionContext sessionContext, SshChannel channel) throws Exception
    {
        super.start(sessionContext, channel);
        Transport buf = new Transport();
        ChannelRequest request = new ChannelRequest(buf);
        request.beginPacket();
        // 98 is the SSH channel request, addressed to the server's id for this channel.
        buf.putByte((byte) 98);
        buf.putInt(channel.getRemoteId());
        buf.append(ByteCodec.encode("shell"));
        // Want-reply is set only when isStarted() is true.
        buf.putByte((byte) (isStarted() ? 1 : 0));
        sendRequest(request);
    }
}
