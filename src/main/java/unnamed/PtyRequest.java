/*
 * Sends a "pty-req" channel request carrying a terminal name, size values and terminal modes. The
 * defaults are vt100, 80 columns by 24 rows, 640 by 480, and empty modes. setTerm, setSize and
 * setTerminalModes replace them before start builds the packet.
 */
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
        this.terminalModes = "".getBytes();
    }
    
    void setTerm(final String term) {
        this.term = term;
    }
    
    void setTerminalModes(final byte[] terminalModes) {
        this.terminalModes = terminalModes;
    }
    
    void setSize(final int cols, final int rows, final int width, final int height) {
        this.cols = cols;
        this.rows = rows;
        this.width = width;
        this.height = height;
    }
    
    @Override
    public void start(final SessionContext sessionContext, final SshChannel channel) throws Exception {
        super.start(sessionContext, channel);
        final Transport transport = new Transport();
        final ChannelRequest channelRequest = new ChannelRequest(transport);
        channelRequest.beginPacket();
        // The packet is built in this order: message number, recipient channel id, request name,
        // the isStarted flag, terminal name, cols, rows, width, height, then modes.
        transport.putByte((byte)98);
        transport.putInt(channel.getRemoteId());
        transport.append("pty-req".getBytes());
        // Read after super.start has run.
        transport.putByte((byte)(this.isStarted() ? 1 : 0));
        transport.append(this.term.getBytes());
        transport.putInt(this.cols);
        transport.putInt(this.rows);
        transport.putInt(this.width);
        transport.putInt(this.height);
        transport.append(this.terminalModes);
        this.sendRequest(channelRequest);
    }
}
