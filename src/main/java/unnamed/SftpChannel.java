package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SFTP (version 3) client over a "session" channel with the "sftp" subsystem. Requests go out as
 * channel data; replies are read from the channel's input pipe, one request at a time. SFTP
 * errors are raised as CodedException with the status code and the server's message.
 */
public class SftpChannel extends TerminalSession
{
    /**
     * Flags for OPEN; openWrite combines them, e.g. WRITE|CREAT|TRUNC is 26 for offset 0.
     */
    static final int SSH_FXF_READ = 1;
    static final int SSH_FXF_WRITE = 2;
    static final int SSH_FXF_CREAT = 8;
    static final int SSH_FXF_TRUNC = 16;

    private int serverVersion = 3;
    /**
     * Both buffers hold a 32768-byte payload plus room for message headers.
     */
    private final Transport reply = new Transport(32768 + 64);
    private final Transport request = new Transport(32768 + 128);
    private final ChannelRequest packet = new ChannelRequest(request);
    private final SftpReplyHeader header = new SftpReplyHeader(this);

    SftpChannel()
    {
        // The output pipe is built on this input, which getInput() returns for reading replies.
        ChannelInput input = new ChannelInput(32768);
        io.setInput(input);
        io.setOutput(new PipeOutput(input, 32768));
    }

    /**
     * Opens the channel, starts the subsystem and agrees on version 3.
     */
    public void open() throws Exception
    {
        connect();
        new SftpSubsystemRequest().start(session, this);
        // INIT (1) carries no request id, only the client version 3.
        begin(1, -1);
        request.putInt(3);
        send();
        readHeader(reply, header);
        // 2 is VERSION; any other first reply aborts the open.
        if (header.type != 2)
        {
            throw new SshException("invalid sftp version reply: " + header.type);
        }
        // the version stands where other replies have their id
        serverVersion = header.status;
        // Skips any extension pairs that follow the version.
        consume(reply, header.length);
    }

    //-------------------------------------------------------------------------
    // requests

    /**
     * Starts an SFTP packet of the given type inside channel data; id -1 writes none.
     */
    private void begin(int type, int id)
    {
        packet.beginPacket();
        // 94 is SSH channel data; skip(8) reserves the data length and the SFTP packet length that
        // send fills in.
        request.putByte((byte) 94);
        request.putInt(getRemoteId());
        request.skip(8);
        request.putByte((byte) type);
        // A negative id writes none, as INIT requires.
        if (id >= 0)
        {
            request.putInt(id);
        }
    }

    /**
     * Fills in the lengths and sends the packet within the channel window.
     */
    private void send() throws Exception
    {
        // Offsets 10 and 14 are the two lengths reserved in begin, with the type byte at 18.
        // Example: INIT ends at index 23, giving len 9 and SFTP length 5.
        int len = request.index - 14;
        ByteCodec.putInt(len, request.data, 10);
        ByteCodec.putInt(len - 4, request.data, 14);
        session.sendPacket(packet, this, len);
    }

    private int nextId()
    {
        // Ids start at the channel's sequence value and rise by one per request; the int wraps on
        // overflow.
        return sequence++;
    }

    private void sendPath(int type, String path) throws Exception
    {
        begin(type, nextId());
        request.append(ByteCodec.encode(path));
        send();
    }

    //-------------------------------------------------------------------------
    // replies

    /**
     * Reads the header (length, type, id) of the next reply.
     */
    private void readHeader(Transport buf, SftpReplyHeader h) throws IOException
    {
        buf.reset();
        // Nine bytes: length, type, and the request id (the version for VERSION).
        readFully(buf.data, 0, 9);
        // Length minus type and id leaves the body, e.g. 24 gives 19; a length under 5 is rejected
        // below.
        h.length = ByteCodec.getInt(buf.data, 0) - 5;
        h.type = buf.data[4] & 0xff;
        h.status = ByteCodec.getInt(buf.data, 5);
        if (h.length < 0)
        {
            throw new IOException("invalid sftp reply");
        }
    }

    /**
     * Reads n bytes of the reply body into buf, from position 0.
     */
    void consume(Transport buf, int n) throws IOException
    {
        buf.reset();
        // Grows the buffer so a reply larger than its initial size still fits.
        buf.ensureCapacity(n);
        readFully(buf.data, 0, n);
        buf.index = n;
    }

    void readFully(byte[] b, int off, int len) throws IOException
    {
        InputStream in = getInput();
        while (len > 0)
        {
            // The pipe may return fewer bytes than asked, so this loops; -1 before len is reached
            // is an error.
            int n = in.read(b, off, len);
            if (n < 0)
            {
                throw new IOException("sftp channel closed");
            }
            off += n;
            len -= n;
        }
    }

    /**
     * Reads a whole reply into the reply buffer; a STATUS other than OK and a reply of another
     * type than expected raise errors.
     */
    private Transport readReply(int expected) throws Exception
    {
        readHeader(reply, header);
        consume(reply, header.length);
        if (header.type == 101)
        {
            // An error status throws here with its own code; only an OK status reaches the checks
            // below.
            checkStatus(reply);
            if (expected == 101)
            {
                return reply;
            }
            // An OK status where another reply type was expected is still an error, code 4.
            throw new CodedException(4, "unexpected sftp status");
        }
        if (header.type != expected)
        {
            throw new CodedException(4, "unexpected sftp reply: " + header.type);
        }
        return reply;
    }

    /**
     * The body of a STATUS reply is in buf at 0; raises the status when it is not OK.
     */
    private static void checkStatus(Transport buf) throws CodedException
    {
        int status = buf.getInt();
        if (status == 0)
        {
            return;
        }
        String message = "";
        // The message is optional; it is read only when at least its length field remains.
        if (buf.index - buf.offset >= 4)
        {
            message = ByteCodec.decode(buf.getString());
        }
        throw new CodedException(status, message);
    }

    private byte[] openHandle(int type, String path, int flags) throws Exception
    {
        begin(type, nextId());
        request.append(ByteCodec.encode(path));
        // Only OPEN (3) takes flags and an attribute block, with attribute flags 0 meaning none;
        // OPENDIR sends the path alone.
        if (type == 3)
        {
            request.putInt(flags);
            request.putInt(0);
        }
        send();
        // The handle is returned as raw bytes and sent back unchanged by later requests.
        return readReply(102).getString();
    }

    //-------------------------------------------------------------------------
    // file operations

    /** the home directory (REALPATH of ".") */
    public String getHomeDir() throws Exception
    {
        return realpath(".");
    }

    private String realpath(String path) throws Exception
    {
        sendPath(16, path);
        Transport buf = readReply(104);
        // Skips the count; only the first name of the NAME reply is used.
        buf.getInt();
        return ByteCodec.decode(buf.getString());
    }

    /** attributes of path, links not followed */
    public FileAttributes lstat(String path) throws Exception
    {
        sendPath(7, path);
        return FileAttributes.parse(readReply(105));
    }

    /** the target a symbolic link points to */
    public String resolveLinkTarget(String path) throws Exception
    {
        // 19 is READLINK; its NAME reply is read like the one for REALPATH.
        sendPath(19, path);
        Transport buf = readReply(104);
        buf.getInt();
        return ByteCodec.decode(buf.getString());
    }

    /**
     * The entries of a folder (without "." and ".."), as nodes of fs with type (0 folder, 1
     * file, 2 link), size and modification time.
     */
    public FileNode[] list(String path, AbstractFileSystem fs) throws Exception
    {
        byte[] handle = openHandle(11, path, 0);
        ObjectList nodes = new ObjectList();
        String dir = path.endsWith("/") ? path : path + "/";
        try
        {
            // READDIR repeats until the server answers with an EOF status (1).
            while (true)
            {
                begin(12, nextId());
                request.append(handle);
                send();
                readHeader(reply, header);
                consume(reply, header.length);
                if (header.type == 101)
                {
                    if (reply.getInt() == 1)
                    {
                        break;
                    }
                    // Rewinds so checkStatus reads the status again; an OK status then fails the
                    // type check with code 4.
                    reply.rewind();
                    checkStatus(reply);
                }
                if (header.type != 104)
                {
                    throw new CodedException(4, "unexpected sftp reply: " + header.type);
                }
                int count = reply.getInt();
                for (int i = 0; i < count; i++)
                {
                    String name = ByteCodec.decode(reply.getString());
                    // The long name is skipped.
                    reply.getString();
                    FileAttributes attrs = FileAttributes.parse(reply);
                    // Attributes are parsed before this skip so the next entry starts at the right
                    // place.
                    if (name.equals(".") || name.equals(".."))
                    {
                        continue;
                    }
                    FileNode node = fs.resolve(null, dir + name);
                    node.setType(attrs.isDirectory() ? 0 : (attrs.isSymlink() ? 2 : 1));
                    node.setSize(attrs.getSize());
                    // Seconds become milliseconds.
                    node.setModTime(attrs.getMtime() * 1000L);
                    nodes.add(node);
                }
            }
        }
        finally
        {
            // The handle is closed whether the listing completes or fails.
            closeHandle(handle);
        }
        FileNode[] a = new FileNode[nodes.size()];
        nodes.toArray(a);
        return a;
    }

    public void removeFile(String path) throws Exception
    {
        sendPath(13, path);
        readReply(101);
    }

    public void mkdir(String path) throws Exception
    {
        begin(14, nextId());
        request.append(ByteCodec.encode(path));
        // No attributes: flag word 0.
        request.putInt(0);
        send();
        readReply(101);
    }

    /** removes a folder */
    public void delete(String path) throws Exception
    {
        sendPath(15, path);
        readReply(101);
    }

    public void rename(String from, String to) throws Exception
    {
        begin(18, nextId());
        request.append(ByteCodec.encode(from));
        request.append(ByteCodec.encode(to));
        send();
        readReply(101);
    }

    public InputStream openRead(String path, long offset) throws Exception
    {
        byte[] handle = openHandle(3, path, SSH_FXF_READ);
        return new SftpInputStream(this, offset, handle);
    }

    /**
     * Opens for writing from offset; offset 0 truncates the file.
     */
    public OutputStream openWrite(String path, long offset) throws Exception
    {
        // CREAT makes a missing file; TRUNC applies only at offset 0, so a write from a later
        // offset keeps existing bytes.
        int flags = SSH_FXF_WRITE | SSH_FXF_CREAT | (offset == 0 ? SSH_FXF_TRUNC : 0);
        byte[] handle = openHandle(3, path, flags);
        return new SessionOutputStream(this, handle, new long[] {offset});
    }

    void closeHandle(byte[] handle) throws Exception
    {
        begin(4, nextId());
        request.append(handle);
        send();
        readReply(101);
    }

    //-------------------------------------------------------------------------
    // for SftpInputStream

    Transport getPacket()
    {
        return reply;
    }

    /** the SFTP version of the server */
    int getState()
    {
        return serverVersion;
    }

    InputStream getInput()
    {
        return io.input;
    }

    /** sends a READ of len bytes at offset */
    void sendRequest(byte[] handle, long offset, int len) throws Exception
    {
        begin(5, nextId());
        request.append(handle);
        request.putLong(offset);
        request.putInt(len);
        send();
    }

    SftpReplyHeader readChunk(Transport buf, SftpReplyHeader h) throws IOException
    {
        // Reads only the header; the body stays in the input for the caller.
        readHeader(buf, h);
        return h;
    }

    //-------------------------------------------------------------------------
    // for SessionOutputStream

    static int getSequence(SftpChannel ch)
    {
        // The current value, which is the id the next request will get.
        return ch.sequence;
    }

    static InputStream getInput(SftpChannel ch)
    {
        return ch.getInput();
    }

    /**
     * Sends one WRITE of at most what fits in a channel packet; returns the bytes sent.
     */
    static int sendData(SftpChannel ch, byte[] handle, long offset, byte[] b, int off, int len) throws Exception
    {
        // The limit is the server's packet size when between 0 and 32768, else 32768; 64 plus the
        // handle is kept for headers. Example: 32768 and a 4-byte handle allow 32700 bytes.
        int max = ch.remotePacketSize > 0 && ch.remotePacketSize < 32768 ? ch.remotePacketSize : 32768;
        max -= 64 + handle.length;
        if (len > max)
        {
            len = max;
        }
        ch.begin(6, ch.nextId());
        ch.request.append(handle);
        ch.request.putLong(offset);
        ch.request.append(b, off, len);
        ch.send();
        // Callers must repeat with the rest when fewer than len bytes went out.
        return len;
    }

    /**
     * Reads one STATUS reply; returns true for OK and puts the request id in seq[0] when given.
     */
    static boolean readAck(SftpChannel ch, int[] seq, SftpReplyHeader h) throws IOException, CodedException
    {
        ch.readHeader(ch.reply, h);
        ch.consume(ch.reply, h.length);
        if (seq != null)
        {
            // The id is stored before the type check, so it is set even when this throws.
            seq[0] = h.status;
        }
        if (h.type != 101)
        {
            throw new CodedException(4, "unexpected sftp reply: " + h.type);
        }
        checkStatus(ch.reply);
        // Never returns false: a status other than OK throws instead.
        return true;
    }

    static void closeHandle(SftpChannel ch, byte[] handle, SftpReplyHeader h) throws Exception
    {
        ch.closeHandle(handle);
    }
}
