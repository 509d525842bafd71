/*
 * Sends a channel request over the session. When the channel has a positive timeout, it waits for
 * the outcome by polling the channel's requestResult, where -1 means pending and 0 means failure.
 * start must run before sendRequest, since it supplies the transport and channel.
 */
package unnamed;

public abstract class ChannelRequestSender {
    private boolean started = false;
    private SessionContext transport = null;
    private SshChannel channel = null;

    void start(SessionContext transport, SshChannel channel) throws Exception {
        this.transport = transport;
        this.channel = channel;
        if(channel.timeout > 0) {
            this.setStarted(true);
        }

    }

    boolean isStarted() {
        return this.started;
    }

    void setStarted(boolean started) {
        this.started = started;
    }

    void sendRequest(ChannelRequest packet) throws Exception {
        if(this.started) {
            // Cleared before writing, so an outcome left from an earlier request is not taken for
            // this one.
            this.channel.requestResult = -1;
        }

        transport.write(packet);
        if(this.started) {
            long start = System.currentTimeMillis();
            long timeout = this.channel.timeout;

            // Polls every 10 ms and swallows interrupts. This class itself sets requestResult only
            // to -1 and 0, so the wait ends when the channel disconnects or the value is changed
            // elsewhere.
            while(this.channel.isConnected() && this.channel.requestResult == -1) {
                try {
                    Thread.sleep(10L);
                } catch (Exception e) {
                    ;
                }

                if(timeout > 0L && System.currentTimeMillis()
                        - start > timeout) {
                    // The request is marked as failed before throwing, so the channel no longer
                    // shows it as pending.
                    this.channel.requestResult = 0;
                    throw new SshException("channel request: timeout");
                }
            }

            if(this.channel.requestResult == 0) {
                throw new SshException("failed to send channel request");
            }
        }
    }
}
