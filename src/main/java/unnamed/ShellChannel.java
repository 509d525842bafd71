/*
 * Sets up a terminal channel that requests a pseudo-terminal. Its Packet gets a ChannelInput and a
 * PipeOutput built around that same input, with size 32768. connect() runs the superclass
 * connection first, then starts the session and hands the session context and this channel to a
 * SessionStarter.
 */
package unnamed;

import java.io.IOException;

/**
 * Channel that requests a pseudo terminal and starts an interactive shell.
 */
public class ShellChannel
        extends TerminalSession
        implements Runnable {

    ShellChannel() throws IOException {
        ptyRequested = true;
        io = new Packet();
        ChannelInput input = new ChannelInput();
        io.setInput(input);
        PipeOutput output = new
                PipeOutput(input, 32768);
        io.setOutput(output);
    }

    /**
     * Connects the channel and starts the shell session.
     */
     public void connect() throws SshException {
        super.connect();
        SessionContext sessionContext = getSession();
        try {
            startSession();
            SessionStarter executer = new SessionStarter();
            executer.start(sessionContext, this);
        } catch (final Exception e) {
            // An SshException passes through unchanged; any other exception is wrapped, with its
            // cause, under the name ChannelShell.
            if (e instanceof SshException) {
                throw (SshException) e;
            }
            if (e instanceof Throwable) {
                throw new SshException("ChannelShell", e);
            }
            throw new SshException("ChannelShell");
        }
    }

}
