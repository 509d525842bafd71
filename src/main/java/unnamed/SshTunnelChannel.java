/*
 * Wraps an SSH direct TCP channel on a session as a stream channel. openChannel points it at a
 * target host and port, connects, takes the channel's streams and registers it; close disconnects
 * it. Each instance can be opened only once, and a failed open tears down both the channel and the
 * whole session connection. The opened and closed flags, the streams and the
 * register/disconnectAll calls are inherited from BaseChannel.
 */
package unnamed;

import java.io.IOException;

public class SshTunnelChannel extends BaseChannel
{
    private static Logger log;
    private DirectTcpChannel channel;
    private Session connection;
    private String host;
    private int port;
    
    public SshTunnelChannel(final DirectTcpChannel channel, final Session connection, final ConfigNode config) {
        super(config);
        this.channel = null;
        this.connection = null;
        this.channel = channel;
        this.connection = connection;
    }
    
    public Session getConnection() {
        return this.connection;
    }
    
    public String getHost() {
        return this.host;
    }
    
    public int getPort() {
        return this.port;
    }
    
    @Override
    public synchronized void close() {
        // With no channel, only the base close runs, so a second close skips the disconnect.
        if (this.channel != null) {
            try {
                this.channel.disconnect();
                if (log.isEnabled()) {
                    log.debug(new StringBuffer().append("channel disconnected: (channel id) ").append(this.channel.getId()).toString());
                }
                final SessionContext conContext = this.connection.getSession();
                if (conContext == null) {
                    if (log.isEnabled()) {
                        log.debug("null session!");
                    }
                }
                else {
                    final int count = conContext.getChannelCount();
                    if (log.isEnabled()) {
                        log.debug(new StringBuffer().append("channelcount: ").append(count).toString());
                    }
                }
            }
            catch (Exception exc) {
                // Errors while closing are logged, not thrown, so the channel is still cleared and
                // the base close still runs.
                log.error("problem closing channel", exc);
            }
        }
        this.channel = null;
        super.close();
    }
    
    public void openChannel(final String targetHost, final int targetPort, final LoginInfo info) throws CodedException2 {
        if (log.isEnabled()) {
            log.debug(new StringBuffer().append("attempting to open ssh channel: ").append(targetHost).append(":").append(targetPort).toString());
        }
        if (this.opened) {
            throw new RuntimeException("connection already open or failed previously.");
        }
        // Set before connecting, so even a failed attempt blocks any later open.
        this.opened = true;
        boolean error = false;
        try {
            this.channel.setTargetHost(targetHost);
            this.channel.setTargetPort(targetPort);
            this.channel.connect();
            synchronized (this) {
                // close is also synchronized on this object, so a close that ran during connect is
                // seen here and the half-open channel is shut.
                if (this.closed) {
                    this.close();
                    throw new IOException("Connection closed during setup");
                }
            }
            if (!this.channel.isConnected()) {
                // Both this exception and the IOException above are caught below and rethrown as
                // code 107, with the target as host:port and the cause kept.
                throw new CodedException2(107, new StringBuffer().append(targetHost).append(":").append(targetPort).toString());
            }
            // Host and port are recorded only after a successful connect, and the channel is
            // registered only after its streams are set.
            this.host = targetHost;
            this.port = targetPort;
            this.input = this.channel.getInputStream();
            this.output = this.channel.getOutputStream();
            BaseChannel.register(this);
            if (log.isEnabled()) {
                log.debug("socket(channel) open.");
            }
        }
        catch (Exception exc) {
            error = true;
            throw new CodedException2(107, new StringBuffer().append(targetHost).append(":").append(targetPort).toString(), exc);
        }
        finally {
            if (error) {
                // On failure the whole session connection is dropped, not just this channel.
                this.connection.disconnect();
                this.close();
            }
        }
    }
    
    /**
     * Forces every open connection closed.
     */
    public static void reset() {
        BaseChannel.disconnectAll();
    }

    static {
        log = Logger.getLogger(SshTunnelChannel.class);
    }
}
