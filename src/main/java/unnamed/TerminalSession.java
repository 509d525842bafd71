/*
 * Session channel that sends a pty request with the terminal type, size and optional modes when it
 * starts, if a pseudo-terminal was requested. The defaults are a vt100 terminal of 80 by 24
 * characters and 640 by 480 pixels, with no agent forwarding, compression or environment.
 */
package unnamed;

import java.util.Hashtable;

public class TerminalSession extends SshChannel
{
    private static byte[] sessionBytes;
    protected boolean agentForwarding;
    protected boolean compression;
    protected Hashtable environment;
    protected boolean ptyRequested;
    protected String terminalType;
    protected int columns;
    protected int rows;
    protected int pixelWidth;
    protected int pixelHeight;
    protected byte[] terminalModes;
    
    TerminalSession() {
        this.agentForwarding = false;
        this.compression = false;
        this.environment = null;
        this.ptyRequested = false;
        this.terminalType = "vt100";
        this.columns = 80;
        this.rows = 24;
        this.pixelWidth = 640;
        this.pixelHeight = 480;
        this.terminalModes = null;
        // All instances share the same encoded channel type, built once in the static block.
        this.typeBytes = TerminalSession.sessionBytes;
        this.io = new Packet();
    }
    
    @Override
    protected void startSession() throws Exception {
        if (this.ptyRequested) {
            final ChannelRequestSender requestSender = new PtyRequest();
            ((PtyRequest)requestSender).setTerm(this.terminalType);
            ((PtyRequest)requestSender).setSize(this.columns, this.rows, this.pixelWidth, this.pixelHeight);
            // Modes are added only when set; otherwise the request goes out without them.
            if (this.terminalModes != null) {
                ((PtyRequest)requestSender).setTerminalModes(this.terminalModes);
            }
            requestSender.start(this.session, this);
        }
    }
    
    static {
        TerminalSession.sessionBytes = ByteCodec.encode("session");
    }
}
