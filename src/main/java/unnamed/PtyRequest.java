package unnamed;

public class PtyRequest extends ChannelRequestSender {
    private String term;
    private int cols;
    private int rows;
    private int width;
    private int height;
    private byte[] terminalModes;
    
    public PtyRequest() {
        this.term = "vt100";
        this.cols = 80;
        this.rows = 24;
        this.width = 640;
        this.height = 480;
        // By default no terminal modes are sent.
        this.terminalModes = "".getBytes();
    }
    
    void setTerm(final String term) {
        this.term = term;
    }
    
    void setTerminalModes(final byte[] terminalModes) {
        this.terminalModes = terminalModes;
    }
    
    /**
     * Order: columns, rows, then pixel width and height.
     */
    void setSize(final int n, final int n2, final int n3, final int n4) {
        this.cols = n;
        this.rows = n2;
        this.width = n3;
        this.height = n4;
    }
    
    @Override
    public void start(final SessionContext sessionContext, final xb channel) throws Exception {
        super.start(sessionContext, channel);
        final Transport transport = new Transport();
        final ChannelRequest channelRequest = new ChannelRequest(transport);
        // The fields must follow this exact order: message 98 (SSH channel request), recipient
        // channel, "pty-req", reply flag, terminal name, size, then modes.
        channelRequest.beginPacket();
        transport.writeByte((byte)98);
        transport.writeInt(channel.getRemoteId());
        transport.writeBytes("pty-req".getBytes());
        // The reply flag is 1 only when isStarted() is true.
        transport.writeByte((byte)(this.isStarted() ? 1 : 0));
        transport.writeBytes(this.term.getBytes());
        transport.writeInt(this.cols);
        transport.writeInt(this.rows);
        transport.writeInt(this.width);
        transport.writeInt(this.height);
        transport.writeBytes(this.terminalModes);
        this.sendRequest(channelRequest);
    }
}
