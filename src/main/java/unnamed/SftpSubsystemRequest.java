package unnamed;

public class SftpSubsystemRequest extends ChannelRequestSender
{
    private static final byte [] subsystemName =
        ByteCodec.encode("subsystem");
    private static final byte [] sftpName =
        ByteCodec.encode("sftp");

    public SftpSubsystemRequest()
    {
        setStarted(true);
    }

    public void start(SessionContext sessionContext, SshChannel channel)
        throws Exception
    {
        super.start(sessionContext, channel);

        Transport out = new Transport();

        ChannelRequest request = new ChannelRequest(out);
        request.beginPacket();

        // channel request message
        out.putByte((byte)98);

        out.putInt(channel.getRemoteId());
        out.append(subsystemName);

        // The flag byte is 1 when started, and the constructor sets started to true.
        out.putByte((byte)
            (isStarted() ? 1 : 0));

        out.append(sftpName);

        sendRequest(request);
    }
}
