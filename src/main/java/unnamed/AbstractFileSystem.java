package unnamed;

import java.util.Stack;

/**
 * FileSystem abstract implementation and storage facility.
 *
 */
public abstract class AbstractFileSystem {
    
    /*
     * filesystem status
     */
    public int status = 0;

    private static Logger log = Logger.getLogger(AbstractFileSystem.class);
    
    /*
     * Server config for this fs
     */
    private ConfigNode server = null;
    /*
     * connected flag
     */
    private volatile boolean connected = false;
    /*
     * retry counter
     */
    private int retryCount = 0;
    /*
     * flag to mark the fs in the connect process.
     */
    private boolean connecting = true;
    /*
     * the protocol adapter (factory)
     */
    private Adapter factory = null;
    /*
     * flag to mark this fs as a followLinks fs.
     */
    private boolean followLinks = false;
    /*
     * flag to mark this fs as a link.
     */
    private boolean link = false;
    /*
     * standard attempt count
     */
    private int attemptCount = 0;
    /*
     * file types
     */
    private final int kindDirectory = 0;
    private final int kindFile = 1;
    private final int kindLink = 2;
    
    /**
     * subclasses have to call this.
     * @param server the server connect info.
     */
    public AbstractFileSystem(final ConfigNode server)
    {
        if (server == null)
            throw new IllegalArgumentException("null server");
        this.server = server;
    }

    
    /**
     * returns true if the fs is connected.
     * @return true if the fs is connected.
     */
    public final boolean isConnected()
    {
        return this.connected;
    }


    /**
     * sets the connected flag - only subclasses should call this.
     * @param connected the connected status.
     */
    public final void setConnected(boolean connected)
    {
        if (log.isDebugEnabled())
            log.debug("setConnected() " + connected);
        this.connected = connected;
    }

    
    /**
     * returns the server config.
     * @return the server config.
     */
    public final ConfigNode getServer()
    {
        return this.server;
    }

    /**
     * set the connecting flag.
     * @param connecting the status to set
     */
    private void setConnecting(boolean connecting)
    {
        this.connecting = connecting;
    }

    
    /**
     * retrieve the filesystem root folder. 
     * @param li a client login progress indicator.
     * @return the root folder.
     * @throws CodedException2
     */
    public abstract FileNode getRootFile(LoginInfo li) 
        throws CodedException2;

    /**
     * resolve the target of a link.
     * This method is called from getAttributes() after the attributes
     * of the link have been retrieved.
     * @param file the link to resolve. 
     * @param li login info.
     * @throws CodedException2 in case something does not work out.
     */
    public abstract void resolveLink(FileNode file, LoginInfo li) 
        throws CodedException2;
    
    
    /**
     * connect the filesystem (with retries) and return the root folder,
     * or the configured base directory if one is set.
     * @param li for password/login information.
     * @return the root or base directory node.
     * @throws CodedException2 in case somethin does not work out.
     */
    public final FileNode connect(LoginInfo li) 
        throws CodedException2
    {
        // Every retry loop in this class follows the same pattern: at most 5 attempts, and
        // cancellation or a non-recoverable error rethrows at once. A recoverable error triggers
        // reconnect() and another attempt. After 5 failures the last recoverable error is wrapped
        // with the attempt count appended to the message.
        retryCount = 0;
        CodedException2 lastError = null;
        setConnecting(true);
        li.setStatus("Connecting ..");
        // This runs once per connect, before the retry loop starts.
        AppContext.app.initialize();
        while (retryCount < 5) 
        {
            retryCount++;
            li.update();
            li.checkStopRequested();
            String basedir = null;
            try
            {
                FileNode rootFile = getRootFile(li);
                basedir = getServer().get(ConfigNode.KEY_BASEDIR);
                if (log.isEnabled())
                    log.info("settings basedir: " + basedir);
                // Backslashes are normalized so a configured basedir like "a\b" works with the
                // '/'-only path logic.
                if (basedir != null)
                    basedir = basedir.replace('\\', '/');
                // A trailing delimiter is added so resolve() yields a directory node. For example,
                // "/data" becomes "/data/". A bare "/" is left as it is.
                if (basedir != null && basedir.length() > 1 && ! basedir.endsWith("/"))
                    basedir = basedir + "/";
                // When a basedir is set, it replaces the server root as the returned node. Its
                // type is set to kindDirectory, as the trailing delimiter makes it a folder.
                if (basedir != null && basedir.length() > 0)
                {
                    rootFile = resolve(null, basedir);
                    rootFile.setType(kindDirectory);
                }
                if (log.isDebugEnabled())
                    log.debug("basedir: " + rootFile.toString());
                setConnecting(false);
                return rootFile;
            }
            catch (CodedException2 ce)
            {
                // A user cancel wins over recoverability, so a cancelled connect is never retried.
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        // This is reached only after 5 recoverable failures. lastError is then the failure from
        // the final attempt.
        throw new CodedException2(
            76,
            Messages.getMessage(313)
             + 5,
            lastError);
    }
    
    
    /**
     * get the factory for this filesystem. 
     * @return the factory.
     * @throws CodedException2 in case there is no matching adapter.
     */
    public final Adapter getFactory()
        throws CodedException2
    {
        // The adapter is looked up once and cached for the lifetime of this filesystem.
        if (factory != null)
        {
            if (log.isDebugEnabled())
                log.debug("factory set!");
            return factory;
        }
        factory = AppContext.app.createAdapter(getServer());
        return factory;
    }
    

    /**
     * disconnect the filesystem.
     *
     */
    public abstract void disconnect();
 
    /**
     * reconnect the filesystem.
     *
     */
    public abstract void reconnect();

    
    /**
     * is connection completely initialized and ready for use.
     * @return true if connection can be used (default).
     */
    public boolean isReady()
    {
        return true;
    }
    
    
    /**
     * breaks a string containing a path in separately
     * usable information i.e. dir and name. 
     * 
     * <b>*nix.</b>
     *
     * The Path is canonicalized and set.
     *
     * Example (*nix):
     * <pre>
     *  "/some/directory/file.txt" --> "/some/directory/", "file.txt"
     *  "/file.txt" --> "/", "file.txt"
     *  "/" --> "", "/"
     *  "" --> RuntimeException
     * </pre>
     *
     * @param fileNode the file node to split (and populate).
     */
    public final void splitPath(FileNode fileNode) 
    {
        // Nodes carry their owning filesystem. Mixing nodes from another instance is rejected
        // before any path work is done.
        if (fileNode.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        final char delim = '/';
        int offset = -1;
        String path = fileNode.getPath(),
            name = fileNode.getName();
        if (path == null)
            path = "";
        if (name == null)
            name = "";
        // A delimiter is inserted only when neither side already provides one. For example, "/a"
        // plus "b" gives "/a/b", and "/a/" plus "b" gives "/a/b".
        String temp = path.length() > 0
                        && path.charAt(path.length() - 1) != delim 
                        && name.length() > 0
                        && name.charAt(0) != delim 
            ? (path + delim + name) 
            : (path + name);

        if (temp.length() == 0)
            throw new RuntimeException("invalid null length path");
        
        // Only absolute paths are accepted. Canonicalization below assumes a leading delimiter.
        if (temp.charAt(0) != delim)
            throw new RuntimeException("invalid relative path");
        
        // canonicalize path again, no checks wether really absolute path
        temp = ByteCodec.canonicalizePath(temp, delim);
        
        // check if temp is just '/'
        if (temp.length() == 1 && temp.charAt(0) == delim) 
        {
            fileNode.setPath("");
            fileNode.setName("" + delim);
            return;
        }

        // scan for path delim, if check ends with delim, skip this delim
        if (temp.length() >= 3 
            && temp.charAt(temp.length() - 1) == delim) 
        {
            offset = temp.lastIndexOf(delim, temp.length() - 2);
        }
        else
        {
            offset = temp.lastIndexOf(delim, temp.length() - 1);
        }
        
        // store both values
        fileNode.setPath(temp.substring(0, offset + 1));
        fileNode.setName(temp.substring(offset + 1));
        
        // debug logging
        if (log.isDebugEnabled())
            log.debug("path: " + fileNode.getPath());
        if (log.isDebugEnabled())
            log.debug("name: " + fileNode.getName());
    }    
    

    /**
     * copy given source file into the given target directory.
     *
     * @param fromFile the source file to copy.
     * @param toDirIntoFile the target directory to copy the file into.
     * @param li the login info object to be used during commands.	   
     * @throws CodedException2 in case somethin does not work out.
     */
    public abstract void copyFileImpl(
        FileNode fromFile,
        FileNode toDirIntoFile, 
        LoginInfo li) throws CodedException2;
    
    
    /**
     * copy given source to given target location with retries.
     * @param fromFile the source file to copy.
     * @param toDirIntoFile the target directory to copy the file into.
     * @param li the client login info.
     * @throws CodedException2 in case somethin does not work out.
     */
    protected final void copyFile(
        FileNode fromFile,
        FileNode toDirIntoFile,
        LoginInfo li)
        throws CodedException2
    {
        if (fromFile.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        if (toDirIntoFile.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        // Attributes are fetched only when not already loaded, because the file and directory
        // checks below depend on them.
        if (! fromFile.isSelected() )
            getAttributes(fromFile, li);
        if (! toDirIntoFile.isSelected() )
            getAttributes(toDirIntoFile, li);
        if (!fromFile.isFile())
            throw new IllegalArgumentException(
                "source has to be file");
        if (!toDirIntoFile.isDirectory())
            throw new IllegalArgumentException(
                "target has to be dir");

        // retryCount is shared instance state. Nested calls, such as getAttributes above, reset
        // it, so these loops must not rely on it across calls.
        retryCount = 0;
        CodedException2 lastError = null;
        while (retryCount < 5) 
        {
            retryCount++;
            if (log.isDebugEnabled())
                log.debug("copy single file retry #"
                    + retryCount);
            li.update();
            li.checkStopRequested();
            try
            {
                copyFileImpl(fromFile, toDirIntoFile, li);
                return;
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + retryCount,
                     ce);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        throw new CodedException2(
            76,
            Messages.getMessage(313)
             + 5,
            lastError);
    }

    
    /**
     * copy given source to given target location (i.e. the target is the
     * directory to copy to).
     * @param fromDir the source file to copy.
     * @param toDirIntoDir the target directory to copy the dir into.
     * @param li the login info object to be used during commands.	   
     * @throws CodedException2 in case somethin does not work out.
     */
    public abstract void copyDirImpl(FileNode fromDir, 
        FileNode toDirIntoDir,
        LoginInfo li) 
        throws CodedException2;
    
    
    /**
     * copy given source to given target location with retries.
     * @param fromDir the source file to copy.
     * @param toDirIntoDir the target directory to copy the dir into.
     * @param li the login info object to be used during commands.	   
     * @throws CodedException2 in case somethin does not work out.
     */
    public final void copyDir(FileNode fromDir, 
        FileNode toDirIntoDir,
        LoginInfo li) 
        throws CodedException2
    {
        if (fromDir.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        if (toDirIntoDir.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        if (! fromDir.isSelected() )
            getAttributes(fromDir, li);
        if (! toDirIntoDir.isSelected() )
            getAttributes(toDirIntoDir, li);
        if (!fromDir.isDirectory())
            throw new IllegalArgumentException(
                "source has to be dir");
        if (!toDirIntoDir.isDirectory())
            throw new IllegalArgumentException(
                "target has to be dir");

        retryCount = 0;
        CodedException2 lastError = null;
        while (retryCount < 5) 
        {
            retryCount++;
            if (log.isDebugEnabled())
                log.debug("copy directory (int) retry #"
                    + retryCount);
            li.update();
            li.checkStopRequested();
            try
            {
                // If the connection was dropped, it is reopened through getRootFile before the
                // operation is attempted.
                if (! isConnected())
                    getRootFile(li);
                copyDirImpl(fromDir, toDirIntoDir, li);
                return;
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + retryCount,
                    ce);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        throw new CodedException2(
            76,
            Messages.getMessage(313)
             + 5,
             lastError);
    }

    
    /**
     * case sensitive or not.
     * @return case sensitive.
     */
    public boolean isCaseSensitive()
    {
        return true;
    }
    
    
    /**
     * indicate wether this file-system is currently read-only.
     * @return true if fs is currently read-only.
     */
    public boolean isReadOnly()
    {
        return false;
    }


    /**
     * indicate whether a directory tree is copied within this file system in one call
     * with <code>copyDirImpl()</code>.
     * @return false: trees are copied entry by entry.
     */
    public boolean isDirectCopy()
    {
        return false;
    }


    /**
     * indicate whether a file is copied within this file system in one call
     * with <code>copyFileImpl()</code>.
     * @return false: files are copied through a read and a write.
     */
    public boolean isNativeCopy()
    {
        return false;
    }


    /**
     * delete the given node; directories are deleted recursively.
     * @param source the node to delete
     * @param li the login info object to be used during commands.	   
     * @throws CodedException2 in case somethin does not work out.
     */
    public void delete(FileNode source, 
        LoginInfo li)
        throws CodedException2
    {
        if (source == null)
            throw new RuntimeException("Null source");
        if (source.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        if (! source.isSelected() )
            getAttributes(source, li);
        // Links and plain files are deleted as single entries, so links are never followed into
        // their targets.
        if (! source.isLink() && ! source.isFile())
        {
            // Filesystems that report isDirectDelete() delete a whole tree in one call. Others go
            // through the file-by-file walk in deleteTree.
            if (source.getFileSystem().isDirectDelete())
                source.getFileSystem().deleteDir(source, li);
            else
                deleteTree(source, li);
        }
        else
            deleteFile(source, li);
    }



    /**
     * delete a directory and its content recursively.
     * @param source the directory to delete.
     * @param li the login info.
     * @throws CodedException2 in case somethin does not work out.
     */
    private void deleteTree(FileNode source, LoginInfo li)
        throws CodedException2
     {
        if (source == null)
            throw new RuntimeException("Null source");
        if (source.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        if (! source.isSelected() )
            getAttributes(source, li);
        if (! source.isDirectory())
            throw new RuntimeException("Source has to be dir");
        
        // This is an iterative depth-first walk. A directory is re-listed on each visit until it
        // has no subdirectories left, and only then is it removed and popped. A directory with n
        // child directories is therefore listed n+1 times.
        Stack dirs = new Stack();
        dirs.push(source);
        FileNode[] files = null;
        while (dirs.size() > 0) {
            li.checkStopRequested();
            li.update();
            int presize = dirs.size();
                
            // get all files in current dir
            FileNode node = (FileNode) dirs.peek();
            files = node.getFileSystem().list(node, false, li);
            for (int j = 0; j < files.length; j++)
            {
                li.checkStopRequested();
                li.update();
                if (files[j].isDirectory()) 
                {
                    dirs.push(files[j]);
                }
                else 
                {
                    li.setStatus(Messages.getMessage(96) + " " + files[j].toString());
                    node.getFileSystem().deleteFile(files[j], li);
                }
            }
            // If no new directories were pushed, every child was a file and has been deleted, so
            // this directory is empty and can be removed.
            if (presize == dirs.size())
            {
                li.setStatus(Messages.getMessage(96) + " " + node.toString());
                node.getFileSystem().rmdir(node, li);
                
                // if no new dirs within the current, remove this dir
                dirs.pop();
            }
        } 
    }
    
    
    /**
     * Removes a given dir from its filesystem with retries.
     * Calls <code>deleteDirImpl</code>.
     * @param dir the node to delete.
     * @param li the login info.
     * @throws CodedException2 in case somethin does not work out.
     */
    private final void deleteDir(FileNode dir, LoginInfo li)
        throws CodedException2
    {
        if (dir.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
                
        retryCount = 0;
        CodedException2 lastError = null;
        while (retryCount < 5) 
        {
            retryCount++;
            if (log.isDebugEnabled())
                log.debug("delete (dir) retry #"
                    + retryCount);
            li.update();
            li.checkStopRequested();
            try
            {
                if (! isConnected())
                    getRootFile(li);
                deleteDirImpl(dir, li);
                return;
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + retryCount,
                     ce);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        // This error code is the same one deleteFile uses, so directory and file delete failures
        // report the same code.
        throw new CodedException2(
            62,
            Messages.getMessage(313)
             + 5,
             lastError);
    }
    
    /**
     * delete directory on the given filesystem.
     * @param dir the dir node to delete.
     * @throws CodedException2 in case somethin does not work out.
     */
    public abstract void deleteDirImpl(FileNode dir, LoginInfo li)
        throws CodedException2;
    
    
    /**
     * indicate whether a directory is deleted as a whole with
     * <code>deleteDirImpl()</code> instead of file by file.
     * @return true if directories are deleted as a whole.
     */
    public abstract boolean isDirectDelete();


    /**
     * remove the given dir from it's file system.
     * @param dir node to delete.
     * @throws CodedException2 in case something does not work out.
     */
    public abstract void removeDirImpl(FileNode dir, LoginInfo li)
        throws CodedException2;


    /**
     * remove the given dir from it's file system with retries.
     * @param dir node to delete.
     * @throws CodedException2 in case something does not work out.
     */
    public final void rmdir(FileNode dir, LoginInfo li)
        throws CodedException2
    {
        if (dir.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        retryCount = 0;
        CodedException2 lastError = null;
        while (retryCount < 5) 
        {
            retryCount++;
            if (log.isDebugEnabled())
                log.debug("rmdir retry #"
                    + retryCount);
            li.update();
            li.checkStopRequested();
            try
            {
                if (! isConnected())
                    getRootFile(li);
                removeDirImpl(dir, li);
                return;
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + retryCount,
                     ce);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        throw new CodedException2(
            72,
            Messages.getMessage(313)
             + 5,
             lastError);
    }


    /**
     * Deletes a given file from its filesystem without retries.
     * 
     * @param file the file to delete.
     * @throws CodedException2 in case somethin does not work out.
     */
    public abstract void deleteFileImpl(FileNode file, LoginInfo li)
        throws CodedException2;
    
    
    /**
     * Deletes a file with retries.
     * @param file to delete.
     * @throws CodedException2 in case somethin does not work out.
     */
    public final void deleteFile(FileNode file, LoginInfo li)
        throws CodedException2
    {
        if (file.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        retryCount = 0;
        CodedException2 lastError = null;
        while (retryCount < 5) 
        {
            retryCount++;
            if (log.isDebugEnabled())
                log.debug("delete (file) retry #"
                    + retryCount);
            li.update();
            li.checkStopRequested();
            try
            {
                if (! isConnected())
                    getRootFile(li);
                deleteFileImpl(file, li);
                return;
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + retryCount,
                     ce);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        throw new CodedException2(
            62,
            Messages.getMessage(313)
             + 5,
             lastError);
    }
    
    
    /**
     * return whether the given file-node exists on the
     * filesystem.
     * @param file the file to check
     * @param li the login info / progess indicator.
     * @return true if file exists.
     * @throws CodedException2 in case somethin does not work out.
     */
    public abstract boolean existsImpl(FileNode file, LoginInfo li)
        throws CodedException2;
    
    
    /**
     * return whether the given file-node exists on the
     * filesystem.
     * @param file the file to check
     * @param li the login info / progess indicator.
     * @return true if file exists.
     * @throws CodedException2 in case somethin does not work out.
     */
    public final boolean exists(FileNode file, LoginInfo li)
        throws CodedException2
    {
        if (file.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        retryCount = 0;
        CodedException2 lastError = null;
        while (retryCount < 5) 
        {
            retryCount++;
            if (log.isDebugEnabled())
                log.debug("exists retry #"
                    + retryCount);
            li.update();
            li.checkStopRequested();
            try
            {
                if (! isConnected())
                    getRootFile(li);
                return existsImpl(file, li);
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + retryCount,
                     ce);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        throw new CodedException2(
            56,
            Messages.getMessage(313)
             + 5,
             lastError);
    }


    /**
     * fill in this file attributes from the server.
     * @param file the file to get the attrib for 
     * @param li the login info (to check for user cancelling)
     * @throws CodedException2 in case something went wrong.
     */
    public abstract void getAttributesImpl(FileNode file, LoginInfo li)
        throws CodedException2;

    
    /**
     * fill in this file attributes from server, resolving links. 
     * @param file the file to get the attrib for 
     * @param li the login info (to check for user cancelling)
     * @throws CodedException2 in case something went wrong.
     */
    public final void getAttributes(FileNode file,
        LoginInfo li) 
        throws CodedException2
    {
        if (file.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        retryCount = 0;
        CodedException2 lastError = null;
        while (retryCount < 5) 
        {
            retryCount++;
            if (log.isDebugEnabled())
                log.debug("get attrb. retry #"
                    + retryCount);
            li.update();
            li.checkStopRequested();
            try
            {
                if (! isConnected())
                    getRootFile(li);
                getAttributesImpl(file, li);
                if (file.isLink()) {
                    resolveLink(file, li);
                }
                file.setSelected(true);
                return;
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + retryCount,
                     ce);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        throw new CodedException2(
            58,
            Messages.getMessage(313)
             + 5,
             lastError);
    }


    /**
     * Renames the node to the new name or path.
     * @param name String the new name.
     * @param li the login info (to check for user cancelling)
     * @throws CodedException2 in case something went wrong.
     */    
    public abstract void renameImpl(FileNode node, String name, LoginInfo li)
        throws CodedException2;


    /**
     * Renames the node to the new name or path.
     * @param name String the new name.
     * @param li the login info (to check for user cancelling)
     * @throws CodedException2 in case something went wrong.
     */    
    public final void rename(FileNode node, String name, LoginInfo li)
        throws CodedException2
    {
        if (node.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        retryCount = 0;
        CodedException2 lastError = null;
        while (retryCount < 5) 
        {
            retryCount++;
            if (log.isDebugEnabled())
                log.debug("rename retry #"
                    + retryCount);
            li.update();
            li.checkStopRequested();
            try
            {
                if (! isConnected())
                    getRootFile(li);
                renameImpl(node, name, li);
                // The node is renamed locally only after the remote rename succeeds. A failed
                // rename leaves the node unchanged.
                node.setName(name);
                return;
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + retryCount,
                     ce);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        throw new CodedException2(
            71,
            Messages.getMessage(313)
             + 5,
             lastError);
    }



    /**
     * Creates a new directory with the given name and returns
     * the newly created folder.
     * @param name String new dir name
     * @param li the login info (to check for user cancelling)
     * @returns the new folder node created
     * @throws CodedException2 in case something went wrong.
     */    
    public abstract FileNode mkdirImpl(
        FileNode folder, String name,
        LoginInfo li)
        throws CodedException2;
    

    /**
     * Creates a new directory with the given name and returns
     * the newly created folder.
     * 
     * Name must not be empty. Also "/" and "\" cannot be used
     * here since the file system root cannot be created by hand.
     * 
     * @param name String new dir name
     * @param li the login info (to check for user cancelling)
     * @returns the new folder node created
     * @throws CodedException2 in case something went wrong.
     */    
    public final FileNode mkdir(FileNode folder, String name,
        LoginInfo li)
        throws CodedException2
    {
        if (folder.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        retryCount = 0;
        CodedException2 lastError = null;
        while (retryCount < 5) 
        {
            retryCount++;
            if (log.isDebugEnabled())
                log.debug("mkdir retry #"
                    + retryCount);
            // These argument checks sit inside the loop but throw at once on the first pass. They
            // are not retried.
            if (name.equals(""))
                throw new CodedException2(
                    76,
                    "Invalid empty argument");
            if (name.equals("/") || name.equals("\\"))
                throw new CodedException2(
                    76,
                    "Cannot create file system root!");
            li.update();
            li.checkStopRequested();
            try
            {
                if (! isConnected())
                    getRootFile(li);
                return mkdirImpl(folder, name, li);
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + retryCount,
                     ce);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        throw new CodedException2(
            65,
            Messages.getMessage(313)
             + 5,
             lastError);
    }



    /**
     * List folder content of the given folder node.
     * @param folder the folder node to list.
     * @param hiddens list hidden files aswell?
     * @param li the login info / progess indicator.
     * @throws CodedException2 in case something went wrong.
     * @returns the list of folder nodes fetched.
     */    
    public abstract FileNode[] listImpl(
        FileNode folder, 
        boolean hiddens,
        LoginInfo li) 
        throws CodedException2;
    
    
    /**
     * sort a array of files, directories first.
     * @param files the filenode array to sort.
     */
    public void sortFiles(FileNode[] files)
    {
        // The array is first sorted in place by the node's own order, then split stably:
        // directories and links to directories first, everything else after, each group keeping
        // that order.
        if (files.length > 0) {
            files[0].sort(files);
        }
        FileNode[] sortedFiles = new FileNode[files.length];
        int offset = 0;
        // put all directories first
        for (int i = 0; i < sortedFiles.length; i++)
            if (files[i].isDirectory()
                || (files[i].isLink() 
                    && files[i].getLinkTarget() != null
                    && files[i].getLinkTarget().isDirectory()))
                sortedFiles[offset++] = files[i];
        // put all the other files
        for (int i = 0; i < sortedFiles.length; i++)
            if (!files[i].isDirectory()
                && (!files[i].isLink()
                    || files[i].getLinkTarget() == null
                    || !files[i].getLinkTarget().isDirectory()))
                sortedFiles[offset++] = files[i];
        System.arraycopy(sortedFiles, 0, files, 0, sortedFiles.length);
    }


    
    /**
     * List folder content of the given folder node.
     * @param folder the folder node to list.
     * @param hiddens list hidden files aswell?
     * @param li the login info / progess indicator.
     * @throws CodedException2 in case something went wrong.
     * @returns the list of folder nodes fetched.
     */    
    public final FileNode[] list(FileNode folder, 
        boolean hiddens,
        LoginInfo li) 
        throws CodedException2
    {
        if (folder.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        retryCount = 0;
        CodedException2 lastError = null;
        while (retryCount < 5) 
        {
            retryCount++;
            if (log.isDebugEnabled())
                log.debug("list retry #"
                    + retryCount);
            li.update();
            li.checkStopRequested();
            try
            {
                if (! isConnected())
                    getRootFile(li);
                FileNode[] files = listImpl(folder, hiddens, li);
                if (files != null)
                {
                    for (int ix = 0; ix < files.length; ix++)
                    {
                        // Entries of type kindLink have their links resolved eagerly. A null target
                        // after resolving is only logged, and the entry stays in the list.
                        if (files[ix].getType() == kindLink) 
                        {
                            li.update();
                            li.checkStopRequested();
                            resolveLink(files[ix], li);
                            if (files[ix].getLinkTarget() == null)
                                log.warn("probably dead link: " + files[ix].toString());
                        }
                    }
                }
                // This may return null when listImpl does. Callers such as deleteTree index
                // the result directly.
                return files;
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + retryCount,
                     ce);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        throw new CodedException2(
            64,
            Messages.getMessage(313)
             + 5,
             lastError);
    }



    /**
     * writes to the remoteOutputStream.
     * @param barray the array to write.
     * @param bytesToWrite the number of bytes of this buffer should be written.
     * @param li the login info / progess indicator.
     * @throws CodedException2 in case something went wrong.
     */
    public abstract void writeBytes(byte[] barray,
        int bytesToWrite,
        LoginInfo li)
        throws CodedException2;
    
    /**
     * reads from the remoteInputStream to the buffer.
     * @param barray the buffer to read to.
     * @param li the login info / progess indicator.
     * @return number of bytes read or -1 if EOS.
     * @throws CodedException2 in case something went wrong.
     */
    public abstract int readBytes(byte[] barray,
        int max,
        LoginInfo li)
        throws CodedException2;
    
    
    /**
     * indicate wether this filesystem lives in the local file system.
     * @return true for local, else false.
     */
    public abstract boolean isLocal();


    /**
     * indicate wether this filesystem contains a link.
     * @return true for link, else false.
     */
    public final boolean isLink()
    {
        return link;
    }


    /**
     * indicate wether this filesystem should follow links.
     * @return true for follow links, else false.
     */
    public final boolean followsLinks()
    {
        return followLinks;
    }


    /**
     * set this filesytem to be a link.
     * @param b true for link, else false.
     */
    public final void setLink(boolean b)
    {
        link = b;
    }


    /**
     * set this filesytem to follow links.
     * @param b true for follow links, else false.
     */
    public final void setFollowLinks(boolean b)
    {
        followLinks = b;
    }


    /**
     * open remote channel to file node for writing.
     * 
     * @param file the file to write.
     * @param append append to end of file?
     * @param move move after uploading?
     * @param li the login info / progess indicator.
     * @throws CodedException2 in case something went wrong.
     */
    public abstract void openWriteImpl(
        FileNode file,
        boolean append,
        boolean move,
        LoginInfo li,
        long length,
        boolean overwrite)
        throws CodedException2;


    /**
     * open remote channel to file node for writing, with retries.
     * 
     * @param file the file to write.
     * @param append append to end of file?
     * @param move move after uploading?
     * @param li the login info / progess indicator.
     * @throws CodedException2 in case something went wrong.
     */
    public final void openWrite(
        FileNode file,
        boolean append,
        boolean move,
        LoginInfo li,
        long length,
        boolean overwrite)
        throws CodedException2
    {
        if (file.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        retryCount = 0;
        CodedException2 lastError = null;
        while (retryCount < 5) 
        {
            retryCount++;
            if (log.isDebugEnabled())
                log.debug("open (rw) retry #"
                    + retryCount);
            li.update();
            li.checkStopRequested();
            try
            {
                if (! isConnected())
                    getRootFile(li);
                openWriteImpl(file, append, move, li, length, overwrite);
                return;
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + retryCount,
                     ce);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        throw new CodedException2(
            67,
            Messages.getMessage(313)
             + 5,
             lastError);
    }



    /**
     * close remote channel to file node.
     * @param li the login info / progess indicator.
     * @throws CodedException2 in case something went wrong.
     */    
    public abstract void commitWrite(LoginInfo li)
        throws CodedException2;


    /**
     * close remote channel without storing the data.
     * @param li the login info / progess indicator.
     */    
    public abstract void rollbackWrite(LoginInfo li);


    /**
     * open remote channel to file node for reading.
     * @param node the file to open for reading.
     * @param position starting file position.
     * @param li the login info / progess indicator.
     * @throws CodedException2 in case something went wrong.
     */    
    public abstract void openReadImpl(
        FileNode node, 
        long position, 
        LoginInfo li)
        throws CodedException2;

    
    /**
     * open remote channel to file node for reading, with retries.
     * Links are followed to their target.
     * @param node the file to open for reading.
     * @param position starting file position.
     * @param li the login info / progess indicator.
     * @throws CodedException2 in case something went wrong.
     */    
    public final void openRead(
        FileNode node, 
        long position,
        LoginInfo li)
        throws CodedException2
    {
        if (node.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        retryCount = 0;
        CodedException2 lastError = null;
        while (retryCount < 5) 
        {
            retryCount++;
            if (log.isDebugEnabled())
                log.debug("open (r) retry #"
                    + retryCount);
            li.update();
            li.checkStopRequested();
            try
            {
                if (! isConnected())
                    getRootFile(li);
                // Attributes are loaded first so isLink() is known. A link is then swapped for its
                // target, and a missing target fails as a dead link.
                if (! node.isSelected())
                    getAttributes(node, li);
                if (node.isLink())
                    node = node.getLinkTarget();
                if (node == null)
                    throw new CodedException2(57, " Dead link. ");
                // The target node may not have its attributes yet, so they are fetched before
                // opening it.
                if (! node.isSelected())
                    getAttributes(node, li);
                openReadImpl(node, position, li);
                return;
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + retryCount , ce);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        throw new CodedException2(
            66,
            Messages.getMessage(313)
             + 5,
             lastError);
    }
    
    
    
    /**
     * Close read after reading completely through.
     * for internal use only
     * @param li the login info / progess indicator.
     * @throws CodedException2 in case something went wrong.
     */    
    public abstract void finishRead(LoginInfo li)
        throws CodedException2;

    /**
     * Close read after read problems.
     * for internal use only
     * @param li the login info / progess indicator.
     */    
    public abstract void abortRead(LoginInfo li);
    
    
    
    /**
     * Resolve parent and filename.
     * Example (*nix):
     * 
     * "/some/directory/file.txt" --> "/some/directory/" + "file.txt"
     * 
     * "file.txt" --> "/" + "file.txt"
     * 
     * "/file.txt" --> "/file.txt"
     * 
     * "/" --> "/" + ""
     * 
     * @param parent A FileNode for finding the parent and filesystem.
     * @param filename A String with filename or path.
     * @returns A FIleNode for the new file.
     * @throws CodedException2 in case something went wrong.
     */    
    public FileNode resolve(FileNode parent, String filename)
        throws CodedException2
    {
        final String delim = "/";
        
        // With a parent, the filename is appended to the parent's full path. Without one, it is
        // made absolute; an empty name becomes "/".
        if (parent != null) {
            String parentPath = parent.toString();
            // add delim to path if missing.
            if (parentPath.length() > 0 
                && parentPath.charAt(parentPath.length() - 1) != '/')
                parentPath += delim  ;
            filename = parentPath + filename;
        }
        else
        {
            if (filename.length() == 0)
                filename = delim;
            else if (filename.charAt(0) != '/')
                filename = delim + filename;
        }
        
        // canonicalize path again, no checks wether really absolute path
        filename = ByteCodec.canonicalizePath(filename, '/');
        
        // check if temp is just '/'
        if (filename.length() == 1 && filename.charAt(0) == delim.charAt(0)) 
        {
            // The root is represented as a node with the name "/" and an empty path, matching what
            // splitPath produces.
            return new FileNode(this, filename, "", kindDirectory);
        }
        
        // scan for path delim, if check ends with delim, skip this delim
        int offset = filename.length() - 1;
        int type = kindFile;

        // A trailing delimiter marks a directory. Its type is set to kindDirectory, and the delimiter
        // is skipped when searching for the split. For example, "/a/b/" gives name "b/" and path
        // "/a/".
        if (filename.charAt(filename.length() - 1) == delim.charAt(0))
        {
            offset = offset - 1;
            type = kindDirectory;
        }

        offset = filename.lastIndexOf(delim.charAt(0), offset);
        
        return new FileNode(this, 
                filename.substring(offset + 1),
                filename.substring(0, offset + 1),
                type);

    }
          
    
    /**
     * Returns the full path and file name of the given Node.
     * @param node the Node to get path and name.
     * @param appendDelim keep a trailing delim?
     * @return the full nominal path/name of the node; never
     * returns <code>null</code>.
     */
    public final String getPath(FileNode node, boolean appendDelim)
    {
        if (node.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        String result = node.getPath();
        // A delimiter is inserted only when the path doesn't end with one and the name doesn't
        // start with one. For example, "/a" and "b" give "/a/b", and "" and "/" give "/".
        if (result.length() > 0 
            && result.charAt(result.length() - 1) == '/'
            || (node.getName().length() > 0 
            && node.getName().charAt(0) == '/'))
            result += node.getName();
        else
            result += ('/' + node.getName());
        // The trailing delimiter is stripped only when asked and when the result is longer than
        // one character, so "/" itself is always kept.
        if (! appendDelim
            && result.length() > 1 
            && result.charAt(result.length() - 1) == '/')
            return result.substring(0, result.length() - 1);
        else
            return result;
    }


    /**
     * file systems are never considered equal.
     */
    public boolean equals(Object o)
    {
        // Every instance is unequal to all objects, including itself. hashCode is not overridden.
        return false;
    }


    /**
     * write objects to a file.
     * Strings, Longs and Integers are stored with their type,
     * everything else as its string form.
     * @param objects the objects to write.
     * @param file the file to write to.
     * @param li the login info.
     * @throws CodedException2 in case something went wrong.
     */    
    public final void writeObjects(Object[] objects,
        FileNode file,
        LoginInfo li) 
        throws CodedException2
    {
        if (file.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        // This scratch buffer is reused for the fixed-width Long and Integer content. Only the
        // first 4 bytes are written for an Integer.
        byte[] buffer = new byte[8];
        attemptCount = 0;
        CodedException2 lastError = null;
        ByteBuffer out = new ByteBuffer(1024);
        try 
        {
            // count
            ByteCodec.writeShort(objects.length, out);
            // each
            for (int ix = 0; ix < objects.length; ix++)
            {
                if (objects[ix] instanceof String)
                {
                    // len
                    byte[] encoded = ByteCodec.encode(
                        (String) objects[ix]);
                    ByteCodec.writeShort(encoded.length, out);
                    // type
                    out.write(2);
                    // content
                    out.write(encoded);
                }
                else if (objects[ix] instanceof Long)
                {
                    // len
                    ByteCodec.putLong(((Long) objects[ix]).longValue(), buffer, 0);
                    ByteCodec.writeShort(8, out);
                    // type
                    out.write(1);
                    // content
                    out.write(buffer, 0, 8);
                }
                else if (objects[ix] instanceof Integer)
                {
                    // len
                    ByteCodec.putInt(((Integer) objects[ix]).intValue(), buffer, 0);
                    ByteCodec.writeShort(4, out);
                    // type
                    out.write(0);
                    // content
                    out.write(buffer, 0, 4);
                }
                else
                {
                    // len
                    byte[] encoded = ByteCodec.encode(
                        objects[ix].toString());
                    ByteCodec.writeShort(encoded.length, out);
                    // type
                    out.write(2);
                    // content
                    out.write(encoded);
                }
            }
        } 
        catch (Exception e) {
            log.warn("problem writing", e);
        }
        if (log.isDebugEnabled())
            log.debug("lines encoded: " + out.size() + " bytes.");
        // attemptCount is used here rather than retryCount, because openWrite, getAttributes and
        // openRead reset retryCount when they are called from inside this loop.
        while (attemptCount < 5) 
        {
            attemptCount++;
            li.update();
            li.checkStopRequested();
            try
            {
                // This connects or refreshes the root before each attempt, whatever the connected
                // flag says, unlike the other retry loops.
                getRootFile(li);
                openWrite(file, true, false, li, out.size(), true);
                writeBytes(out.getBytes(), 
                    out.size(), 
                    li);
                commitWrite(li);
                return;
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + attemptCount , ce);
                // A failed attempt always rolls back the open write before deciding whether to
                // retry or rethrow.
                rollbackWrite(li);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        throw new CodedException2(
            315,
            Messages.getMessage(313)
             + 5,
             lastError);
    }

    
    
    
    /**
     * read objects written by writeObjects() from a file.
     * @param file the file to read from.
     * @param li the login info.
     * @throws CodedException2 in case something went wrong.
     * @return objects the read objects.
     */    
    public final Object[] readObjects(FileNode file, 
        LoginInfo li) 
        throws CodedException2
    {
        if (file.getFileSystem() != this)
            throw new IllegalArgumentException(
                "file and filesystem don't match!");
        attemptCount = 0;
        ByteBuffer in = new ByteBuffer(1024);
        CodedException2 lastError = null;
        while (attemptCount < 5) 
        {
            attemptCount++;
            // The buffer is cleared on each attempt so that a partial read from a failed try is
            // not prepended to the next one.
            in.reset();
            li.update();
            li.checkStopRequested();
            try
            {
                Object[] loaded = null;
                getRootFile(li);
                if (! file.isSelected())
                    getAttributes(file, li);
                openRead(file, 0, li);
                // read bytes 
                long remaining = file.getSize();
                byte[] buf = new byte[512];
                while (remaining > 0)
                {
                    // The cast to int is safe here because the result is capped at buf.length
                    // (512). With 1300 bytes remaining, chunks are 512, 512 and 276.
                    int max = Math.min((int)remaining,
                            buf.length);
                    int readcount = readBytes(buf, max, li);
                    if (readcount == -1)
                        break;
                    else
                    {
                        in.write(buf, 0, readcount);
                        remaining -= readcount;
                    }
                }
                ByteBufferInputStream bis = new ByteBufferInputStream(
                    in.getBytes(), 0, in.size());
                if (log.isDebugEnabled())
                    log.debug("data loaded: " + in.size());
                try
                {
                    // count
                    int pos = 0;
                    // Layout read back: a 2-byte count, then per entry a 2-byte length, a 1-byte
                    // type tag and the content. The tag values 0, 1 and 2 must match the ones
                    // writeObjects emits.
                    int count = ByteCodec.readShort(bis);
                    pos += 2;
                    Object[] result = new Object[count];
                    // each
                    for (int ix = 0; ix < count; ix++)
                    {
                        // len
                        int len = ByteCodec.readShort(bis);
                        pos += 2;
                        // type
                        int type = bis.read();
                        pos += 1;
                        // content
                        // valid types: 0 integer, 1 long, 2 string
                        switch (type)
                        {
                            // Any tag other than 0, 1 or 2 ends the parse. The catch below turns
                            // it into a "file corrupt" error after aborting the read.
                            default:
                                throw new CodedException2(76,
                                    "unknown type: " + type);
                            // Integer and Long content is decoded straight from the backing buffer
                            // at pos, so pos has to advance in step with every byte consumed from
                            // bis.
                            case 0:
                                result[ix] = new Integer(
                                    ByteCodec.getInt(in.getBytes(), pos));
                                break;
                            case 1:
                                result[ix] = new Long(
                                    ByteCodec.getLong(in.getBytes(), pos));
                                break;
                            case 2:
                                result[ix] = ByteCodec.decodeString(in.getBytes(), pos, len);
                                break;
                        }
                        // Both cursors move past the content. pos indexes the raw buffer for the
                        // decoders, and skip keeps bis aligned for the next readShort.
                        pos += len;
                        bis.skip(len);
                    }
                    loaded = result;
                    finishRead(li);
                }
                catch (Exception e)
                {
                    // Any parse failure, including a short or truncated buffer, aborts the open
                    // read before rethrowing, so the channel is never left open.
                    abortRead(li);
                    throw new CodedException2(76,
                        "file corrupt! " + file.toString(), e);
                }
                return loaded;
            }
            catch (CodedException2 ce)
            {
                log.warn("attempt failed #" + attemptCount , ce);
                abortRead(li);
                if (li.isCancelled())
                    throw ce;
                if (ce.isFatal()) 
                {
                    lastError = ce;
                    reconnect();
                }
                else
                    throw ce;
            }
        }
        throw new CodedException2(
            314,
            Messages.getMessage(313)
             + 5,
             lastError);
    }


    /**
     * indicate wether this file-system is a virtual one.
     * @return true if fs is a virtual one.
     */
    public boolean isVirtual()
    {
        return false;
    }
}
