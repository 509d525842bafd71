/*
 * Base for channels that share one static registry. Each construction takes the next local id and
 * adds the channel to channels; findChannel looks a channel up by id and session, and disconnect
 * and closeChannelsOf remove channels. connect sends an open request and then polls until a remote
 * id is supplied, so setRemoteId must be called from another thread while connect waits. sendEof
 * and sendClose each send their message at most once per channel.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public abstract class SshChannel{

    static int nextId = 0;
    private static Vector channels = new Vector(3);

    /**
     * Maps a type name to a new subclass instance, and any other name yields null. Each instance
     * registers itself in the static list as it is constructed.
     */
    static SshChannel createChannel(String type) throws IOException{
        if(type.equals("shell")){
            return new ShellChannel();
        }
        if(type.equals("direct-tcpip")){
            return new DirectTcpChannel();
        }
        if(type.equals("sftp")){
            return new SftpChannel();
        }
        return null;
    }

    static SshChannel findChannel(int id, SessionContext session){
        // A match needs both the local id and the owning session; null is returned when there is
        // none.
        synchronized(channels) {
            for(int i = 0; i<channels.size(); i++)
            {
                SshChannel c=(SshChannel)channels.elementAt(i);
                if(c.id==id && c.session==session)
                    return c;
            }
            return null;
        }
    }

    static void removeChannel(SshChannel channel)
    {
        synchronized(channels) {
            if (log.isDebugEnabled())
                log.debug("del channel " + channel.getId());
            channels.removeElement(channel);
        }
    }

    int id;
    int remoteId=-1;
    byte[] typeBytes = ByteCodec.encode("foo");
    int localWindow = 1048576;
    /**
     * The remote window starts equal to the local window, 1048576 bytes.
     */
    int remoteWindow = localWindow;
    final int bufferSize = 16384;
    int windowSize = 0;
    int remotePacketSize = 0;
    Packet io = null;
    Thread thread = null;
    boolean eofSent = false;
    boolean inputClosed = false;
    boolean closeSent = false;
    boolean connected = false;
    int exitStatus = -1;

    int sequence = 0;
    int pending = 0;
    
    SessionContext session;
    int waiters = 0;
    /** reply wait for channel requests in ms, 0 waits without limit */
    int timeout = 0;
    /** reply of the last channel request: -1 pending, 1 success, 0 failure */
    volatile int requestResult = 0;
    
    SshChannel(){
        synchronized(channels){
            // Taking the id and registering happen under the channels lock, so concurrent
            // constructions get distinct ids.
            id = nextId++;
            channels.addElement(this);
        }
    }

    void setRemoteId(int id)
    {
        this.remoteId = id;
    }

    int getRemoteId()
    {
        return remoteId;
    }

    public void connect() throws SshException
    {
        if (log.isDebugEnabled())
            log.debug("channel connect");
        if (!session.isConnected())
            throw new SshException("Session is down");

        try {
            Transport buf=new Transport(100);
            ChannelRequest packet = new ChannelRequest(buf);

            packet.beginPacket();

            buf.putByte((byte)90);//CHANNEL_OPEN
            buf.append(typeBytes);
            buf.putInt(id);
            // The open request advertises remoteWindow as the window size and bufferSize as the
            // maximum packet size.
            buf.putInt(remoteWindow);
            buf.putInt(bufferSize);
            session.write(packet);

            // Polls up to 1000 times with 50 ms sleeps, about 50 seconds, and stops early once the
            // remote id is set or the session drops.
            int i=1000;
            while(getRemoteId() == -1 && session.isConnected() && i>0)
            {
                // wait until the server has assigned a remote id
                try {Thread.sleep(50);}
                catch (Exception ee) {}
                i--;
            }

            if (!session.isConnected())
                throw new SshException("Session is down");
            // i reaching 0 means no remote id arrived within the polling limit.
            if (i==0)
                throw new SshException("Failed to open channel.");
            // sendClose may have set closeSent while connect was waiting.
            if (isClosed())
                throw new SshException("Channel is not open.");
            connected = true;
            if (log.isDebugEnabled())
                log.debug("channel connected");
        } catch (Exception e) {
            connected = false;
            // An SshException passes through unchanged; any other exception is wrapped using its
            // toString text.
            if (e instanceof SshException) throw (SshException)e;
            throw new SshException(e.toString());
        }
    }

    public OutputStream getOutputStream() throws IOException {
        return new ChannelOutputStream(this, this);
    }

    void setLocalWindow(int foo)
    {
        localWindow=foo;
    }

    void setRemoteWindow(int foo)
    {
        remoteWindow=foo;
    }

    synchronized void setWindowSize(int foo) {
        windowSize = foo;
    }

    /**
     * Threads waiting on this object are woken only when a waiter count has been registered.
     */
    synchronized void addWindowSize(int foo) {
        windowSize += foo;
        if (waiters > 0) {
            notifyAll();
        }
    }

    void setRemotePacketSize(int foo) {
        remotePacketSize = foo;
    }

    public void run() {}

    /** requests sent once the channel is open; none here */
    protected void startSession() throws Exception {}

    void writeData(byte[] buf, int s, int l) throws IOException
    {
        io.writeBytes(buf, s, l);
    }

    void writeExtendedData(byte[] buf, int s, int l) throws IOException
    {
        io.writeSecondary(buf, s, l);
    }

    void closeInput() {
        inputClosed = true;
        try{
            // io.output is set to null after closing, so later calls do not close it again.
            if(io.output!=null){
                io.output.close();
                io.output=null;
            }
        }
        // io may already be null after disconnect
        catch (NullPointerException e) {} 
        catch (IOException e) {}
    }

    void sendEof() {
        // No EOF is sent after a close or a second time. eofSent is set before the write, so a
        // failed send is not retried.
        if(closeSent) return;
        if(eofSent) return;
        eofSent = true; 
        try {
            Transport buf=new Transport(100);
            ChannelRequest packet=new ChannelRequest(buf);
            packet.beginPacket();
            buf.putByte((byte)96); //SSH_CHANNEL_EOF
            buf.putInt(getRemoteId());
            session.write(packet);
        } catch (Exception e) {}
    }

    void sendClose() {
        if (closeSent) return; // only once
        // Closing also marks EOF and input as closed, which turns sendEof into a no-op from then
        // on.
        closeSent = true;
        inputClosed = true;
        eofSent = true;
        try{
            Transport buf = new Transport(100);
            ChannelRequest packet = new ChannelRequest(buf);
            packet.beginPacket();
            buf.putByte((byte)97); //SSH_CHANNEL_CLOSE
            buf.putInt(getRemoteId());
            session.write(packet);
        }
        catch(Exception e){
        }
    }

    public boolean isClosed() {
        return closeSent;
    }

    static void closeChannelsOf(SessionContext sc) {
        SshChannel[] channels0 = null;
        int count = 0;

        // Matching channels are copied out under the lock and disconnected outside it, because
        // disconnect removes each channel from the list being scanned.
        synchronized (channels) {
        channels0 = new SshChannel[channels.size()];
        for (int i = 0; i < channels.size(); i++) {
            try{
                SshChannel c = (SshChannel)channels.elementAt(i);
                if (c.session== sc) {
                    channels0[count++] = c;
                }
            } catch (Exception e) {}
        }
        }
        for (int i = 0; i < count; i++) {
            channels0[i].disconnect();
        }
    }

    public void disconnect(){
        // The connected check and its reset are synchronized, so only one caller goes on to the
        // close steps.
        synchronized(this){
            if(connected==false) return;
            connected = false;
        }
        // Teardown order: the close message, the local flags, the packet stream, then
        // unregistering from the static list and from the session.
        sendClose();
        eofSent = true;
        inputClosed = true;
        try {
            if (io !=null) io.close();
        } catch (Exception e) {}
        io = null;
	removeChannel(this);
        if (session != null) session.forgetChannel(this);
    }

    public boolean isConnected() {
        if (session != null) {
            // True only while both the session and this channel are connected.
            return session.isConnected() && connected;
        }
        return false;
    }

    void setExitStatus(int status){exitStatus=status;}

    public SessionContext getSession(){ return session;}

    public int getId(){ return id;}
    
    private static Logger log =
	Logger.getLogger(SshChannel.class);
}
