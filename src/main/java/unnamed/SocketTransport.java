package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class SocketTransport extends StreamTransport {
    private static final Logger LOG = Logger.getLogger(SocketTransport.class);
    /**
     * Passed as the timeouts argument of Connector.open; being static, it applies to every
     * instance.
     */
    public static boolean timeouts = true;
    private int sendQueueSize = 1;
    private int recvQueueSize = 1;
    private int rxBufferSize = 5120;
    private int txBufferSize = 5120;
    private int linger = 0;
    private SocketConnection socket = null;

    public void connect(String host, int port, ConfigNode config) throws CodedException2 {
        String configured = (String) AppContext.get("_28");
        String options = (configured != null ? configured.trim() : "");
        String lowerHost = host.toLowerCase();
        // Normalises the option string; for example, "\"deviceside=true;\"" loses its quotes,
        // gains a leading ";" and loses the trailing one, giving ";deviceside=true".
        if ((options.length() > 0) && (options.startsWith("\""))) options = options.substring(1);
        if ((options.length() > 1) && (options.endsWith("\""))) options = options.substring(0, options.length() - 1);
        if ((options.length() > 0) && (!options.startsWith(";"))) options = new StringBuffer().append(";").append(options).toString();
        if ((options.endsWith(";")) && (options.length() > 1)) options = options.substring(0, options.length() - 1);
        try {
            // Any failure while reading the network options leaves the configured options as they
            // were.
            options = new StringBuffer().append(options).append(AppContext.app.getNetworkOptions()).toString();
        } catch (Throwable e) {
        }
        // Only the host is lowercased; the options keep their case.
        String url = new StringBuffer().append("socket://").append(lowerHost).append(":").append(port).toString();
        if (options.length() > 0) {
            url = new StringBuffer().append(url).append(options).toString();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuffer().append("attempting to open socket: ").append(url).toString());
        }
        // Set in every catch so that the finally block closes streams or the socket that were
        // opened before the failure.
        boolean failed = false;
        try {
            // Mode 3 is Connector.READ_WRITE.
            this.socket = ((SocketConnection) Connector.open(url, 3, timeouts));
            if (this.socket == null) {
                throw new IOException("Connector returned null socket for unknown reason.");
            }
            this.input = this.socket.openInputStream();
            this.output = this.socket.openOutputStream();
            if (this.input == null) {
                throw new IOException("Could not obtain inputstream.");
            }
            if (this.output == null) {
                throw new IOException("Could not obtain outputstream.");
            }
            // Waits 300 ms after opening when ByteCodec asks for it; an interrupt only ends the
            // wait early.
            if (ByteCodec.requiresSocketDelay()) {
                try {
                    Thread.sleep(300L);
                } catch (Exception e) {
                }
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("socket open.");
            }
        } catch (IllegalArgumentException e) {
            failed = true;
            throw new CodedException2(76, "Invalid argument", e);
        } catch (ConnectionNotFoundException e) {
            failed = true;
            throw new CodedException2(103, e);
        } catch (IOException e) {
            failed = true;
            String message = e.getMessage();
            // The "-14" test uses > 0, so it must appear after the start of the message, together
            // with "symbian" in any case.
            if ((message != null) && (message.toLowerCase().indexOf("symbian") >= 0) && (message.indexOf("-14") > 0)) {
                throw new CodedException2(76, "Access denied by operating system (Symbian error -14). This can happen when using two network adapters at the same time or when two programs attempt to use the same network adapter.");
            }
            throw new CodedException2(104, e);
        } catch (SecurityException e) {
            failed = true;
            throw new CodedException2(105, e);
        } catch (Throwable e) {
            e.printStackTrace();
            failed = true;
            // The exception type is matched by a substring of its class name rather than by type.
            if (e.getClass().getName().indexOf("FutureException") >= 0) {
                throw new CodedException2(106, "This looks like a Symbian platform bug. You may have to grant this application proper permissions via the program manager.", e);
            }
            throw new CodedException2(106, e);
        } finally {
            if (failed) close();
        }
    }

    public void close() {
        try {
            if (this.input != null) this.input.close();
        } catch (Throwable e) {
            LOG.warn("failed to close inputstream", e);
        }
        try {
            if (this.output != null) this.output.close();
        } catch (Throwable e) {
            LOG.warn("failed to close outputstream", e);
        }
        // When required, waits one second between closing the streams and closing the socket.
        if (ByteCodec.requiresSocketDelay()) {
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
        }
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (Throwable e) {
            LOG.warn("failed to close streamconnection", e);
        }
    }
}
