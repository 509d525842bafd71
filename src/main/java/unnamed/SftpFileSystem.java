/*
 * Implements the file system operations over SFTP. getRootFile opens the session and, only while
 * listing is enabled, an SFTP channel and the home directory; every other operation goes through
 * that channel, so without it queries return defaults and changes fail with code 83 or do nothing.
 * One read stream and one write stream may be open at a time, tracked by readOpen and writeOpen
 * and released by the finish, abort, commit and rollback methods. Failures are wrapped in
 * CodedException2 with a code per operation, keeping the cause's fatal flag where it has one.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public class SftpFileSystem extends AbstractFileSystem
    implements ListControl
{

    public SftpFileSystem(ConfigNode server)
        throws CodedException2
    {
        super(server);
        listEnabled = true;
        sftpClient = null;
        readStream = null;
        writeStream = null;
        sftpSession = null;
        rootFile = null;
        readOpen = false;
        writeOpen = false;
        super.setLink(true);
        super.setFollowLinks(true);
        // The root node exists before any connection, as "/" typed 0, which getAttributesImpl also
        // uses for directories; getRootFile replaces it.
        rootFile = resolve(null, "/");
        rootFile.setType(0);
    }

    /**
     * Must be set before getRootFile: when false no SFTP channel is opened, so only the session is
     * connected.
     */
    public void setListEnabled(boolean flag)
    {
        listEnabled = flag;
    }

    public boolean isCaseSensitive()
    {
        return true;
    }

    public boolean isLocal()
    {
        return false;
    }

    public boolean supportsSymlinks()
    {
        return false;
    }

    public boolean isDirectDelete()
    {
        return false;
    }

    /**
     * An absolute target is resolved as is; a relative one is joined to the entry's path, so path
     * "/home/u" and target "data" give "/home/u/data". Attributes of the target are loaded before
     * it is attached. Any failure, including an empty target, leaves the link target null instead
     * of throwing. Without a channel nothing changes.
     */
    public void resolveLink(FileNode fsentry, LoginInfo linfo)
        throws CodedException2
    {
        String path = fsentry.toString();
        if(sftpClient == null)
            return;
        try
        {
            String target = sftpClient.resolveLinkTarget(path);
            FileNode tgtNode = null;
            if(target.charAt(0) == '/')
            {
                tgtNode = fsentry.getFileSystem().resolve(null, target);
            } else
            {
                String parentSelection = fsentry.getPath();
                if(!parentSelection.endsWith("/"))
                    parentSelection = (new StringBuffer(String.valueOf(parentSelection))).append("/").toString();
                String tgtPath = (new StringBuffer(String.valueOf(parentSelection))).append(target).toString();
                tgtNode = fsentry.getFileSystem().resolve(null, tgtPath);
            }
            getAttributes(tgtNode, linfo);
            fsentry.setLinkTarget(tgtNode);
        }
        catch(Exception e)
        {
            fsentry.setLinkTarget(null);
        }
    }

    /**
     * Does nothing unless a read is open. A failed close is only logged, and readOpen is cleared
     * either way so a new read can be opened.
     */
    public void abortRead(LoginInfo linfo)
    {
        if(!readOpen)
        {
            if(logger.isDebugEnabled())
                logger.debug("rclose,fnotopen");
            return;
        }
        try
        {
            if(readStream != null)
                readStream.close();
            if(logger.isDebugEnabled())
                logger.debug("read file closed.");
        }
        catch(Exception e)
        {
            if(logger.isDebugEnabled())
                logger.error("Close file failed(r). ", e);
        }
        readOpen = false;
    }

    /**
     * Finishing a read is the same as aborting it: the stream is closed.
     */
    public void finishRead(LoginInfo linfo)
        throws CodedException2
    {
        abortRead(linfo);
    }

    /**
     * Mirrors abortRead for the write stream; commitWrite calls it too, so commit and rollback
     * both just close the stream.
     */
    public void rollbackWrite(LoginInfo linfo)
    {
        if(!writeOpen)
        {
            if(logger.isDebugEnabled())
                logger.debug("wclose,fnotopen");
            return;
        }
        try
        {
            if(writeStream != null)
                writeStream.close();
            if(logger.isDebugEnabled())
                logger.debug("write file closed.");
        }
        catch(Exception e)
        {
            if(logger.isDebugEnabled())
                logger.error("Close file failed(w). ", e);
        }
        writeOpen = false;
    }

    public void commitWrite(LoginInfo linfo)
        throws CodedException2
    {
        rollbackWrite(linfo);
    }

    /**
     * Reports true when there is no channel. An SFTP error from lstat is treated as a missing
     * path; any other exception becomes a fatal code 56.
     */
    public boolean existsImpl(FileNode tgt, LoginInfo login)
        throws CodedException2
    {
        if(sftpClient == null)
            return true;
        try
        {
            FileAttributes attr = sftpClient.lstat(tgt.toString());
            boolean ret = attr != null;
            return ret;
        }
        catch(CodedException sftpError)
        {
            if(logger.isDebugEnabled())
                logger.error("sftp exception during exists() [lstat], returning false.", sftpError);
            return false;
        }
        catch(Exception e)
        {
            throw new CodedException2(56, tgt.toString(), e, true);
        }
    }

    /**
     * Returns quietly without a channel. Type 0 marks a directory and 1 anything else, the
     * modification time goes from seconds to milliseconds (90 becomes 90000), and the node is
     * marked selected, which openWriteImpl reads as attributes already loaded. A missing entry
     * raises code 57, which the catch below rewraps as 58.
     */
    public void getAttributesImpl(FileNode tgt, LoginInfo login)
        throws CodedException2
    {
        if(sftpClient == null)
            return;
        try
        {
        	FileAttributes attr = sftpClient.lstat(tgt.toString());
            if(attr == null)
                throw new CodedException2(57, tgt.toString());
            if(attr.isDirectory())
                tgt.setType(0);
            else
                tgt.setType(1);
            tgt.setSize(attr.getSize());
            tgt.setModTime(attr.getMtime() * 1000L);
            if(attr.isDirectory())
                tgt.setType(0);
            else
                tgt.setType(1);
            tgt.setSelected(true);
        }
        catch(CodedException sftpError)
        {
            throw new CodedException2(58, tgt.toString(), sftpError);
        }
        catch(CodedException2 cause)
        {
            throw new CodedException2(58, tgt.toString(), cause, cause.isFatal());
        }
        catch(Exception e)
        {
            throw new CodedException2(58, tgt.toString(), e, true);
        }
    }

    /**
     * Returns the cached root once connected. Otherwise applies the server's known-hosts setting
     * unless it is empty or "NONE", connects the session and, while listing is enabled, opens the
     * channel and starts in its home directory instead of "/". The connected flag is set before
     * the root's attributes are read. Any failure disconnects, clearing the session and connected
     * flag, and throws code 61.
     */
    public FileNode getRootFile(LoginInfo linfo)
        throws CodedException2
    {
        if(super.isConnected())
            return rootFile;
        HostKeyRepository hostkeys = (HostKeyRepository)AppContext.app.getKeyStore();
        ConfigNode svr = getServer();
        String knownHosts = svr.get(ConfigNode.KNOWN_HOSTS);
        if(knownHosts != null && knownHosts.length() > 0 && !knownHosts.equals("NONE"))
            hostkeys.setKnownHosts(knownHosts);
        FileNode rootNode;
        try
        {
            sftpSession = new Session(svr, super.getFactory());
            linfo.setStatus(Messages.getMessage(165));
            sftpSession.connect(linfo);
            if(listEnabled)
            {
                linfo.setStatus(Messages.getMessage(166));
                sftpClient = sftpSession.openSftpChannel();
                sftpClient.open();
            }
            super.setConnected(true);
            String rootDir = "/";
            if(listEnabled)
            {
                linfo.setStatus(Messages.getMessage(167));
                rootDir = sftpClient.getHomeDir();
            }
            rootFile = resolve(null, rootDir);
            rootFile.setType(0);
            getAttributesImpl(rootFile, linfo);
            rootNode = rootFile;
        }
        catch(CodedException2 cause)
        {
            reconnect();
            throw new CodedException2(61, cause, cause.isFatal());
        }
        catch(Exception e)
        {
            reconnect();
            throw new CodedException2(61, e, true);
        }
        return rootNode;
    }

    public void deleteFileImpl(FileNode fsentry, LoginInfo linfo)
        throws CodedException2
    {
        // Without a channel the delete is skipped silently rather than failing.
        if(sftpClient == null)
            return;
        try
        {
            sftpClient.removeFile(fsentry.toString());
            if(logger.isDebugEnabled())
                logger.debug((new StringBuffer("removed ")).append(fsentry).toString());
        }
        catch(CodedException sftpError)
        {
            throw new CodedException2(62, fsentry.toString(), sftpError);
        }
        catch(CodedException2 cause)
        {
            throw new CodedException2(62, fsentry.toString(), cause, cause.isFatal());
        }
        catch(Exception e)
        {
            throw new CodedException2(62, fsentry.toString(), e, true);
        }
    }

    public void deleteDirImpl(FileNode fsentry, LoginInfo linfo)
        throws CodedException2
    {
        // Directory deletion through this method is always refused with code 76; removeDirImpl
        // calls the channel's delete instead.
        throw new CodedException2(76, "not supported");
    }

    public void disconnect()
    {
        // The connected flag is cleared first, so the next getRootFile call opens a new session.
        super.setConnected(false);
        if(sftpSession != null)
        {
            sftpSession.disconnect();
            sftpSession = null;
        }
    }

    public void reconnect()
    {
        // Only disconnects; a new session is opened by the next getRootFile.
        disconnect();
    }

    public void copyDirImpl(FileNode dest, FileNode sourcefile, LoginInfo linfo)
        throws CodedException2
    {
    }

    public void copyFileImpl(FileNode dest, FileNode targetfile, LoginInfo linfo)
        throws CodedException2
    {
    }

    public FileNode[] listImpl(FileNode dir, boolean erroronmismatch, LoginInfo linfo)
        throws CodedException2
    {
        // Returns an empty array without a channel or when a link has no resolved target. Listing
        // a link lists its target, the path gets a trailing slash, and every returned node is
        // marked selected so its attributes count as loaded.
        if(sftpClient == null)
            return new FileNode[0];
        try
        {
            if(dir.isLink())
            {
                dir = dir.getLinkTarget();
                if(dir == null)
                    return new FileNode[0];
            }
            String path = dir.toString();
            if(!path.endsWith("/"))
                path = (new StringBuffer(String.valueOf(path))).append("/").toString();
            FileNode files[] = sftpClient.list(path, this);
            for(int x = 0; x < files.length; x++)
                files[x].setSelected(true);

            return files;
        }
        catch(CodedException sftpError)
        {
            throw new CodedException2(64, dir.toString(), sftpError);
        }
        catch(CodedException2 cause)
        {
            throw new CodedException2(64, dir.toString(), cause, cause.isFatal());
        }
        catch(Exception e)
        {
            throw new CodedException2(64, dir.toString(), e, true);
        }
    }

    public FileNode mkdirImpl(FileNode parent, String dirname, LoginInfo linfo)
        throws CodedException2
    {
        if(sftpClient == null)
            throw new CodedException2(83);
        // The child node is typed as a directory before creation. Errors from mkdir are only
        // logged and not thrown; the node is returned after getAttributes runs on it.
        FileNode dirnode = parent.getFileSystem().resolve(parent, dirname);
        dirnode.setType(0);
        String dirfilepath = dirnode.toString();
        try
        {
            sftpClient.mkdir(dirfilepath);
        }
        catch(Exception e)
        {
            if(logger.isDebugEnabled())
                logger.error("mkdir failed: ", e);
        }
        getAttributes(dirnode, linfo);
        return dirnode;
    }

    public void openReadImpl(FileNode fsentry, long offset, LoginInfo linfo)
        throws CodedException2
    {
        // Only one read may be open; readOpen is set only after the stream opens, so a failed open
        // can be retried.
        if(readOpen)
            throw new CodedException2(76, "File already open.");
        if(sftpClient == null)
            throw new CodedException2(83);
        try
        {
            getAttributes(fsentry, linfo);
            readStream = sftpClient.openRead(fsentry.toString(), offset);
            if(logger.isDebugEnabled())
                logger.debug((new StringBuffer("file open: ")).append(fsentry.getEntryName()).toString());
            readOpen = true;
        }
        catch(CodedException sftpError)
        {
            throw new CodedException2(66, fsentry.toString(), sftpError);
        }
        catch(CodedException2 cause)
        {
            throw new CodedException2(66, fsentry.toString(), cause, cause.isFatal());
        }
        catch(Exception e)
        {
            throw new CodedException2(66, fsentry.toString(), e, true);
        }
    }

    public void openWriteImpl(FileNode fsentry, boolean createDirs, boolean resume, LoginInfo linfo, long offset,
            boolean append)
        throws CodedException2
    {
        boolean exists = false;
        // A resume opens at the entry's size, loading it first through existsImpl and
        // getAttributesImpl when the node is not selected; otherwise the write starts at 0. Only
        // one write may be open at a time.
        if(writeOpen)
            throw new CodedException2(76, "File already open.");
        if(sftpClient == null)
            throw new CodedException2(83);
        if(resume)
        {
            if(!fsentry.isSelected())
            {
                exists = this.existsImpl(fsentry, linfo);
                if(exists)
                    this.getAttributesImpl(fsentry, linfo);
            }
        }
        try
        {
            writeStream = sftpClient.openWrite(fsentry.toString(), resume ? fsentry.getSize() : 0L);
            if(logger.isDebugEnabled())
                logger.debug((new StringBuffer("file open: ")).append(fsentry.getEntryName()).toString());
            writeOpen = true;
        }
        catch(CodedException sftpError)
        {
            throw new CodedException2(67, fsentry.toString(), sftpError);
        }
        catch(CodedException2 cause)
        {
            throw new CodedException2(67, fsentry.toString(), cause, cause.isFatal());
        }
        catch(Exception e)
        {
            throw new CodedException2(67, fsentry.toString(), e, true);
        }
    }

    public int readBytes(byte buf[], int toread, LoginInfo linfo)
        throws CodedException2
    {
        try
        {
            // Fills buf from index 0 with up to toread bytes and returns the stream's count, -1 at
            // end of stream. A missing stream raises code 68, which the catch below wraps as code
            // 69.
            if(readStream == null)
                throw new CodedException2(68);
            else
                return readStream.read(buf, 0, toread);
        }
        catch(CodedException2 cause)
        {
            throw new CodedException2(69, cause, cause.isFatal());
        }
        catch(Exception e)
        {
            throw new CodedException2(69, e, true);
        }
    }

    public void renameImpl(FileNode source, String dest, LoginInfo linfo)
        throws CodedException2
    {
        if(sftpClient == null)
            throw new CodedException2(83);
        try
        {
            // The destination path is built from a copy of the source renamed to dest, so dest is
            // a name in the same directory, not a path. The source node takes the new name only
            // after the server rename succeeds, and its attributes are then reloaded.
            String sourcefname = source.toString();
            FileNode destfile = source.copy();
            destfile.setName(dest);
            String destfname = destfile.toString();
            sftpClient.rename(sourcefname, destfname);
            if(logger.isDebugEnabled())
                logger.debug((new StringBuffer("renamed ")).append(source.getEntryName()).append(" -> ").append(dest).toString());
            source.setName(dest);
            getAttributes(source, linfo);
        }
        catch(CodedException sftpError)
        {
            throw new CodedException2(71, source.toString(), sftpError);
        }
        catch(CodedException2 cause)
        {
            throw new CodedException2(71, source.toString(), cause, cause.isFatal());
        }
        catch(Exception e)
        {
            throw new CodedException2(71, source.toString(), e, true);
        }
    }

    public void removeDirImpl(FileNode dir, LoginInfo linfo)
        throws CodedException2
    {
        // Removes a directory through the channel's delete call; requires a channel, failing with
        // code 83.
        if(sftpClient == null)
            throw new CodedException2(83);
        try
        {
            sftpClient.delete(dir.toString());
            if(logger.isDebugEnabled())
                logger.debug((new StringBuffer("removed ")).append(dir.getEntryName()).toString());
        }
        catch(CodedException sftpError)
        {
            throw new CodedException2(72, dir.toString(), sftpError);
        }
        catch(CodedException2 cause)
        {
            throw new CodedException2(72, dir.toString(), cause, cause.isFatal());
        }
        catch(Exception e)
        {
            throw new CodedException2(72, dir.toString(), e, true);
        }
    }

    public void writeBytes(byte buf[], int towrite, LoginInfo linfo)
        throws CodedException2
    {
        try
        {
            if(writeStream == null)
                throw new CodedException2(68);
            // Writes from buf index 0 in chunks of at most 8192 bytes, then flushes; 20000 bytes
            // go out as 8192, 8192 and 3616. A missing stream raises 68, wrapped as 70, and other
            // exceptions are wrapped as non-fatal, unlike the other operations here.
            int bSize = 8192;
            int toCopy = 0;
            for(int ptr = 0; towrite > 0; ptr += toCopy)
            {
                toCopy = Math.min(bSize, towrite);
                writeStream.write(buf, ptr, toCopy);
                towrite -= toCopy;
            }

            writeStream.flush();
        }
        catch(CodedException2 cause)
        {
            throw new CodedException2(70, cause, cause.isFatal());
        }
        catch(Exception e)
        {
            throw new CodedException2(70, e, false);
        }
    }

    /**
     * Set only in getRootFile while listing is enabled; null means no SFTP operations are
     * possible.
     */
    private SftpChannel sftpClient;
    private InputStream readStream;
    private OutputStream writeStream;
    private Session sftpSession;
    private FileNode rootFile;
    private boolean listEnabled;
    private boolean readOpen;
    private boolean writeOpen;
    private static final Logger logger;

    static 
    {
        logger = Logger.getLogger(SftpFileSystem.class);
    }
}
