/*
 * Opens a "direct-tcpip" channel over an existing SSH session. The constructor wires a `Packet` so
 * that bytes written to its pipe output come back through a `ChannelInput` read by
 * `getInputStream`. `setTargetHost` and `setTargetPort` must be called before `connect`, because
 * `connect` encodes both into the open request. `connect` then waits for the server to assign a
 * remote id.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class DirectTcpChannel extends SshChannel {
  String targetHost;
  int targetPort;
  String originHost = "127.0.0.1";
  int originPort = 0;

  DirectTcpChannel() throws IOException {
    this.setLocalWindow(131072);
    this.setRemoteWindow(131072);
    this.io = new Packet();
    PipeOutput buffer = new PipeOutput();
    this.io.setOutput(buffer);
    ChannelInput stream = new ChannelInput(buffer, 32768);
    this.io.setInput(stream);
  }

  public InputStream getInputStream() {
    return this.io.input;
  }

  public void connect() throws SshException {
    try {
      if (!this.session.isConnected()) {
        throw new SshException("Session is down.");
      }

      Transport buf = new Transport(150);
      ChannelRequest request = new ChannelRequest(buf);
      request.beginPacket();
      buf.putByte((byte)90);
      buf.append(ByteCodec.encode("direct-tcpip"));
      buf.putInt(this.id);
      buf.putInt(this.remoteWindow);
      buf.putInt(this.bufferSize);
      buf.append(ByteCodec.encode(this.targetHost));
      buf.putInt(this.targetPort);
      buf.append(ByteCodec.encode(this.originHost));
      buf.putInt(this.originPort);
      this.session.write(request);
      // 1000 retries of 50 ms bound the wait to about 50 seconds. The loop also stops early when
      // the session drops or the channel closes.
      int retries = 1000;

      try {
        for(; this.getRemoteId() == -1 && this.session.isConnected() && retries > 0 && !this.isClosed(); --retries) {
          Thread.sleep(50L);
        }
      } catch (Exception e) {
      }

      if (!this.session.isConnected()) {
        throw new SshException("Session is down");
      }

      // `retries` reaching 0 means no remote id arrived in time.
      if (retries == 0 || this.isClosed()) {
        throw new SshException("Channel is not open.  Maybe the server does not allow DirectTCP/IP.");
      }

      this.connected = true;
    } catch (Exception e) {
      // On any failure the stream is closed and the channel is unregistered, so a failed channel
      // cannot be reused.
      this.io.close();
      this.io = null;
      SshChannel.removeChannel(this);
      if (e instanceof SshException) {
        throw (SshException)e;
      }
      // Other exceptions, including those from the write, are wrapped so callers only see
      // `SshException`.
      throw new SshException("DirectTcpChannel", e);
    }

  }

  public void setTargetHost(String targetHost) {
    this.targetHost = targetHost;
  }

  public void setTargetPort(int targetPort) {
    this.targetPort = targetPort;
  }
}
