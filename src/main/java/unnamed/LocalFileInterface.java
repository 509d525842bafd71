/*
 * Maps a virtual tree of device file-system roots onto FileConnection URIs and carries out the
 * AbstractFileSystem operations over them. resolve turns a path into a LocalFileLocator tied to
 * the first root mapping whose public path is a prefix of it, with "/" as a virtual root above all
 * roots. Most operations open a short-lived connection through openConnection, which records it in
 * a shared pool, and release it in a finally block through closeConnection. Streaming keeps state
 * in fields: openReadImpl or openWriteImpl stores one connection and stream, readBytes or
 * writeBytes use them, and finishRead/abortRead or commitWrite/rollbackWrite close them, so one
 * read and one write can be open at a time. Most failures come out as CodedException2 with a
 * numeric code and the cause attached.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * File system access to the local device through the FileConnection API.
 */
public class LocalFileInterface extends AbstractFileSystem {

    private static Logger log2 = Logger.getLogger(LocalFileInterface.class);

    // every connection opened and not yet closed, so that they can all be closed at once
    private ObjectList connectionPool = new ObjectList(5);


    /**
     * Connection of the one open read, paired with inputStream; openReadImpl sets it, readBytes
     * requires it to be non-null, and abortRead closes it and sets it back to null.
     */
    private FileConnection readConnection = null;
    /**
     * Connection of the one open write, paired with outputStream; openWriteImpl sets it,
     * writeBytes requires it, and rollbackWrite closes it and sets it back to null.
     */
    private FileConnection writeConnection = null;
    private FileConnection dirConnection = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    /**
     * Cached result of getRootFile; null until its first call, and reused after that.
     */
    private FileNode rootLocation = null;

    /**
     * Marks the file system as link-aware with links followed, then rejects any server entry whose
     * type is not the local type by throwing CodedException2 code 76.
     */
    public LocalFileInterface(ConfigNode server)
            throws CodedException2 {
        super(server);
        super.setLink(true);
        super.setFollowLinks(true);
        if (log2.isEnabled())
            log2.info(this.getClass().getName() + " init");
        // The types are compared by byteValue, so two different wrapper objects holding the same
        // byte still match.
        if (server.getType().byteValue() != ConfigNode.TYPE_LOCAL.byteValue())
            throw new CodedException2(76, 
            "Invalid server: " + server.toString());
    }

    public boolean isVirtual() {
        return true;
    }

    public boolean supportsRename() {
        return false;
    }

    public boolean isSecure() {
        return false;
    }

    public boolean isDirectDelete() {
        return false;
    }

    public boolean isLocal() {
        return true;
    }

    /**
     * Builds an absolute path, either the current location plus "/" plus the relative path, or the
     * path itself with a leading "/" added (an empty path becomes "/"), canonicalizes it, and
     * splits it into parent path and entry name.
     */
    public FileNode resolve(FileNode currLocation, String path)
            throws CodedException2 {

        if (currLocation != null) {
            path = currLocation.toString() + "/" + path;
        } else if (path.length() == 0) {
            path = "/";
        } else if (path.charAt(0) != '/') {
            path = "/" + path;
        }
        path = ByteCodec.canonicalizePath(path, '/');


        // The root is found by prefix match in the order getRoots returns, so when public paths
        // overlap the first listed one wins.
        FileMapping[] roots = RootsManager.getRoots();
        FileMapping root = null;

        // A "/" is appended only for the match, so a path naming a root directory without its
        // trailing slash still matches a public path written with one; the stored path keeps its
        // own form.
        String tmpPath = path;
        if (!tmpPath.endsWith("/"))
            tmpPath += "/";
        int i;
        for (i = 0; i < roots.length; i++) {
            if (tmpPath.indexOf(roots[i].getPublicPath()) == 0) {
                root = roots[i];
                break;
            }
        }
        // Only "/" may resolve without a root; it becomes the virtual root, entry name "/" and
        // path "", which every other method tests to treat it specially.
        if (root == null) {
            // the virtual root above all file system roots
            if (path.equals("/"))
                return new LocalFileLocator(this, "/", "", 0, null);
            throw new CodedException2(76,
                "No filesystem root found for path: '" + path + "'");
        }
        // Example: "/e/photos/" ends in '/', so type is 0 and the search for the last slash starts
        // before it, finding index 2; the entry name is "photos/" and the parent path "/e/". For
        // "/e/a.txt" the type stays 1, the name is "a.txt" and the parent "/e/".
        int last = path.length() - 1;
        int type = 1;
        if (path.charAt(last) == '/') {
            type = 0; // its supposed to be a folder
            last--;
        }
        int lastSlash = path.lastIndexOf('/', last);
        LocalFileLocator resolved = new LocalFileLocator(this,
                path.substring(lastSlash + 1), path.substring(0, lastSlash + 1), type, root);
        return resolved;
    }

    public void disconnect() {
        reconnect();
    }

    /**
     * Closes every connection still recorded in the pool, counting successes and failures for the
     * debug log, then closes any open read and write streams; a failure on one connection does not
     * stop the others.
     */
    public void reconnect() {
        synchronized (connectionPool) {
            int success = 0;
            int fail = 0;
            for (int i = 0; i < connectionPool.size(); i++) {
                try {
                    ((FileConnection) connectionPool.get(i)).close();
                    success++;
                } catch (Exception e) {
                    log2.warn("Closing failed.", e);
                    fail++;
                }
            }
            if (log2.isDebugEnabled())
                log2.debug("Closed " + success + ". Failed: " + fail);
            // These run after the pool loop and close the read and write connections again through
            // closeConnection, which also removes them from the pool and clears the fields.
            abortRead(null);
            rollbackWrite(null);
            if (dirConnection != null) {
                closeConnection(dirConnection);
                dirConnection = null;
            }

        }

    }

    /**
     * Opens the entry read-write, requires it to exist (code 57) and be writable (code 83),
     * renames it in place, then confirms the result by checking the new name through existsImpl.
     */
    public void renameImpl(FileNode old, String newname, LoginInfo loginInfo)
            throws CodedException2 {
        // The virtual root has no connection behind it and cannot be renamed.
        if (old.getEntryName().equals("/") &&  old.getPath().equals(""))
            throw new CodedException2(83, old.getEntryName());
        FileConnection conn = null;
        try {
            conn = openConnection(old, true);
            if (!conn.exists()) {
                closeConnection(conn);
                throw new CodedException2(57, old.getEntryName());
            }
            if (!conn.canWrite()) {
                closeConnection(conn);
                throw new CodedException2(83, old.getEntryName());
            }

            // FileConnection.rename takes a new name only, not a path. The result is checked on
            // the renamed entry itself, since not every implementation moves the open connection
            // along to the new name.
            conn.rename(newname);
            // The renamed entry keeps its parent path; copying the old type makes a directory
            // resolve to a URI ending in '/'.
            FileNode renamed = resolve(null, old.getPath() + newname);
            renamed.setType(old.getType());
            if (!existsImpl(renamed, loginInfo))
                throw new IOException("rename failed: " + conn.getName());
        }
        catch (SecurityException e) {
            throw new CodedException2(71, "Permission denied. " + old.toString());
        }
        catch (CodedException2 e) {
            throw new CodedException2(71, old.toString(), e);
        }
        catch (Exception e) {
            throw new CodedException2(71, old.toString(), e);
        } finally {
            closeConnection(conn);
        }
    }

    /**
     * Deletes through a read-write connection after checking existence and write permission, and
     * verifies with a second exists() call that the entry is gone.
     */
    public void deleteFileImpl(FileNode file, LoginInfo loginInfo)
            throws CodedException2 {
        if (file.getEntryName().equals("/") && file.getPath().equals(""))
            throw new CodedException2(83, file.getEntryName());
        FileConnection conn = null;
        try {
            conn = openConnection(file, true);
            if (!conn.exists())
                throw new CodedException2(57, file.getEntryName());
            if (!conn.canWrite())
                throw new CodedException2(83, file.getEntryName());
            // FileConnection.delete removes a file or an empty directory; a non-empty directory
            // makes it throw IOException, which is rethrown here under code 62.
            conn.delete();
            if (conn.exists())
                throw new IOException("Delete failed, file or directory still exists: " + file.getEntryName());
        }
        catch (SecurityException e) {
            throw new CodedException2(62, "Permission denied. " + file.toString());
        }
        catch (CodedException2 e) {
            throw new CodedException2(62, file.toString(), e);
        }
        catch (Exception e) {
            throw new CodedException2(62, file.toString(), e);
        } finally {
            closeConnection(conn);
        }


    }

    public void deleteDirImpl(FileNode dir, LoginInfo loginInfo) throws CodedException2 {
        log2.warn("not implemlented");
    }

    /**
     * Creates a directory below currLoc, or returns the existing one when a directory of that name
     * is already there; an existing entry of file type makes it throw code 89.
     */
    public FileNode mkdirImpl(FileNode currLoc, String dirName,
                              LoginInfo loginInfo)
            throws CodedException2 {

        // Nothing can be created directly under the virtual root, only inside one of the roots.
        if (currLoc.toString().equals("/"))
            throw new CodedException2(83, "Cannot write in file system root.");


        FileNode target = resolve(currLoc, dirName);
        target.setType(0);
        // isSelected tells whether attributes were loaded already; getAttributesImpl sets it and
        // the real directory flag, so the check below uses the device's answer and not the guessed
        // type 0.
        boolean exists = existsImpl(target, loginInfo);
        if (exists) {
            if (!target.isSelected())
                getAttributesImpl(target, loginInfo);
            if (!target.isDirectory())
                throw new CodedException2(89, target.toString());
            else
                return target;
        }


        FileConnection conn = null;

        try {
            conn = openConnection(target, true);
            // Read and write permission are granted after mkdir, and the final exists() call is
            // what confirms that the directory was really made.
            conn.mkdir();
            if (!conn.canRead())
                conn.setReadable(true);
            if (!conn.canWrite())
                conn.setWritable(true);
            if (!conn.exists())
                throw new IOException("Mkdir failed, directory has not been created!");
            return target;
        }
        catch (SecurityException e) {
            throw new CodedException2(83, " " + target.toString());
        }
        catch (CodedException2 e) {
            throw new CodedException2(65, dirName, e);
        }
        catch (Exception e) {
            throw new CodedException2(65, dirName, e);
        } finally {
            closeConnection(conn);

        }
    }

    /**
     * Removes a directory by handing it to deleteFileImpl, so the same existence, permission and
     * emptiness rules apply.
     */
    public void removeDirImpl(FileNode dir, LoginInfo loginInfo) throws CodedException2 {
        if (dir.toString().equals("/"))
            throw new CodedException2(83, "Cannot write in file system root.");

        deleteFileImpl(dir, loginInfo);
    }

    public void copyFileImpl(FileNode fromFile, FileNode toDirIntoFile,
                             LoginInfo loginInfo)
            throws CodedException2 {
        log2.warn("not implemlented");

    }

    public void copyDirImpl(FileNode fromDir, FileNode toDirIntoDir,
                            LoginInfo loginInfo)
            throws CodedException2 {
        log2.warn("not implemlented");

    }


    /**
     * Returns the configured root directory, resolving it on first use.
     */
    public FileNode getRootFile(LoginInfo ui)
            throws CodedException2 {
        // Roots are refreshed before the first resolve, because resolve looks up the root list and
        // fails for any path outside it.
        if (rootLocation == null) {
            if (!RootsManager.isReady()) {
                RootsManager.refreshRoots();
            }

            String rootDir = super.getServer().get(ConfigNode.ROOT_DIR);
            // A missing or empty root setting falls back to "/", which resolves to the virtual
            // root; the trailing slash makes resolve give a folder.
            if (rootDir == null || rootDir.length() == 0)
                rootDir = "/";
            if (!rootDir.endsWith("/"))
                rootDir += "/";
            LocalFileLocator root = (LocalFileLocator) resolve(null, rootDir);
            root.setType(0);
            root.setReadable(true);
            rootLocation = root;
        }
        return rootLocation;
    }

    /**
     * Lists a directory as LocalFileLocator nodes; for the virtual root it returns the roots that
     * are present, otherwise it reads the names from a FileConnection and builds one node per kept
     * name.
     */
    public FileNode[] listImpl(FileNode parentDir,
                               boolean attributesRequested,
                               LoginInfo loginInfo)
            throws CodedException2 {

        // The virtual root is listed from the roots list; a root whose existence check fails or
        // throws is left out and only logged.
        if (parentDir.getEntryName().equals("/") && parentDir.getPath().equals("")) {
            FileMapping[] roots = RootsManager.getRoots();
            ObjectList tmp = new ObjectList(roots.length);

            for (int i = 0; i < roots.length; i++) {
                FileNode fileLocator = resolve(null, roots[i].getPublicPath());
                try {
                    if (existsImpl(fileLocator, loginInfo))
                        tmp.add(fileLocator);
                    else if (log2.isDebugEnabled())
                        log2.debug("not available: " + fileLocator.getEntryName());
                } catch (Exception e) {
                    if (log2.isDebugEnabled())
                        log2.info("not available: " + fileLocator.getEntryName(), e);
                }
            }
            FileNode[] ret = new FileNode[tmp.size()];
            tmp.toArray(ret);
            return ret;
        }

        FileNode[] retval = new FileNode[0];
        FileConnection conn = null;
        try {
            conn = openConnection(parentDir, false);
            try {
                if (!conn.exists())
                    throw new CodedException2(57, parentDir.getEntryName());
            }
            catch (SecurityException e) {
                throw new CodedException2(83, " " + parentDir.toString());
            }

            // The second argument asks for hidden entries too; names starting with "." are still
            // dropped below.
            Enumeration list = conn.list("*", true);
            String tmp = null;
            ObjectList allFiles = new ObjectList();
            while (list.hasMoreElements()) {
                tmp = (String) list.nextElement();
                if (tmp != null && !tmp.startsWith(".")) {
                    // Where the list workaround is on, a name already collected is skipped, so a
                    // name reported twice gives one node.
                    if (ByteCodec.needsListWorkaround() && allFiles.contains(tmp)) {
                        if (log2.isDebugEnabled())
                            log2.debug("entry listed twice: " + tmp);
                        continue;
                    }
                    allFiles.add(tmp);
                }
            }

            retval = new FileNode[allFiles.size()];


            String parentName = parentDir.toString();
            if (!parentName.endsWith("/"))
                parentName += "/";
            FileNode nextFile = null;
            String nextFileName = null;
            FileMapping root = ((LocalFileLocator) parentDir).getFileMapping();
            if (root == null)
                throw new CodedException2(76, "No filesystem root found!");

            for (int i = 0; i < retval.length; i++) {
                nextFileName = (String) allFiles.get(i);
                // Directory names come back from list() with a trailing '/', which sets type 0;
                // all others get type 1.
                nextFile = new LocalFileLocator(this, nextFileName,
                        parentName, nextFileName.endsWith("/") ? 0 : 1, root);
                // With the workaround on, a listed name that does not exist is skipped with
                // continue, which leaves its slot in retval null.
                if (ByteCodec.needsListWorkaround()) try {
                    // check if it really exists
                    if (!existsImpl(nextFile, loginInfo)) {
                        if (log2.isDebugEnabled())
                            log2.debug("file does not exist: " + nextFile.toString());
                        continue;
                    }
                }
                catch (IllegalArgumentException e) {
                    if (log2.isWarnEnabled())
                        log2.warn("failed to check existance for: " + nextFile.toString(), e);
                }
                // When attributes cannot be read, the node is kept but marked neither readable nor
                // writable.
                if (ByteCodec.needsListWorkaround() || attributesRequested) try {
                    getAttributesImpl(nextFile, loginInfo);
                }
                catch (Exception e) {
                    // fake attributes
                    nextFile.setWritable(false);
                    nextFile.setReadable(false);
                    if (log2.isWarnEnabled())
                        log2.warn("failed to get attributes for: " + nextFile.toString(), e);
                }
                if (log2.isDebugEnabled())
                    log2.debug("next: " + nextFile.getEntryName() + " " + nextFile.isDirectory());
                retval[i] = nextFile;

            }

            // count null fields
            int nullCount = 0;
            for (int i = 0; i < retval.length; i++)
                if (retval[i] == null)
                    nullCount++;

            // If there are any null values in the retval array, remove them
            // before returning retval
            if (nullCount > 0) {
                // Example: 5 names with 2 skipped leave 2 nulls, so a 3-element array is filled in
                // order with the non-null nodes.
                int nullIndex = 0;
                FileNode[] trimmedRetval = new FileNode[retval.length - nullCount];
                for (int i = 0; i < retval.length; i++) {
                    if (retval[i] != null) {
                        trimmedRetval[nullIndex++] = retval[i];
                    }
                }
                retval = trimmedRetval;
            }
        }
        catch (IllegalArgumentException e) {
            // Argument and permission failures from the listing become code 83; any other failure
            // becomes code 64 with the cause attached.
            throw new CodedException2(83, parentDir.toString());
        }
        catch (SecurityException e) {
            throw new CodedException2(83, parentDir.toString());
        }
        catch (CodedException2 e) {
            e.printStackTrace();
            throw new CodedException2(64, parentDir.toString(), e);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new CodedException2(64, parentDir.toString(), e);
        } finally {
            closeConnection(conn);
        }
        return retval;
    }

    /**
     * Fills type, size, modification time and permissions of the node from a read-only connection
     * and marks it selected; the virtual root is always readable and never writable.
     */
    public void getAttributesImpl(FileNode file, LoginInfo loginInfo)
            throws CodedException2 {
        if (file.getEntryName().equals("/") && file.getPath().equals("")) {
            file.setReadable(true);
            file.setWritable(false);
            return;
        }
        FileConnection conn = null;

        try {

            conn = openConnection(file, false);

            if (!conn.exists())
                throw new CodedException2(57, file.getEntryName());
            // Directories get size 0 and keep whatever modification time they had; only files get
            // the size and time from the connection.
            if (conn.isDirectory()) {
                file.setType(0);
                file.setSize(0L);
            } else {
                file.setType(1);
                file.setSize(conn.fileSize());
                file.setModTime(conn.lastModified());

            }
            file.setReadable(conn.canRead());
            file.setWritable(conn.canWrite());
            file.setSelected(true);
        }
        catch (SecurityException e) {
            // A permission failure is not thrown: the node is marked unreadable, unwritable and
            // selected, so callers see an entry they cannot use.
            file.setReadable(false);
            file.setWritable(false);
            file.setSelected(true);
            return;
        }

        catch (CodedException2 e) {
            e.printStackTrace();
            closeConnection(conn);
            throw new CodedException2(58, file.toString(), e);
        }
        catch (Exception e) {
            e.printStackTrace();
            closeConnection(conn);
            throw new CodedException2(58, file.toString(), e);
        } finally {
            closeConnection(conn);

        }
    }

    public void resolveLink(FileNode linkPath, LoginInfo loginInfo)
            throws CodedException2 {
        if (log2.isDebugEnabled())
            log2.debug("links not supported");
        linkPath.setLinkTarget(null);
        return;

    }


    /**
     * Checks existence with a read-only connection; the virtual root always exists.
     */
    public boolean existsImpl(FileNode file, LoginInfo loginInfo) throws CodedException2 {
        if (file.getEntryName().equals("/") && file.getPath().equals(""))
            return true;
        FileConnection conn = null;

        try {
            conn = openConnection(file, false);
            return conn.exists();
        }
        catch (SecurityException e) {
            // When access is denied, or any other failure occurs while checking, the entry is
            // reported as existing.
            return true;
        }
        catch (Exception e) {
            if (log2.isTraceEnabled())
                log2.debug(Messages.getMessage(56) + " " + file.toString(), e);
            return true;
        } finally {
            closeConnection(conn);

        }
    }

    // returns {used size, total size}
    protected long[] getSpace(FileNode file)
            throws Exception {
        // The virtual root has no storage of its own, so callers must handle a null result for it.
        if (file.getEntryName().equals("/") && file.getPath().equals(""))
            return null;
        FileConnection conn = null;
        long fsize = 0;
        long avail = 0;
        try {
            conn = openConnection(file, false);
            if (!conn.exists())
                throw new CodedException2(57, file.getEntryName());
            // Both sizes come from the file system holding the entry, not from the entry alone.
            avail = conn.totalSize();
            fsize = conn.usedSize();
        }
        catch (SecurityException e) {
            throw new CodedException2(83, " " + file.toString());
        }
        catch (CodedException2 e) {
            e.printStackTrace();
            closeConnection(conn);
            throw new CodedException2(58, file.toString(), e);
        }
        catch (Exception e) {
            e.printStackTrace();
            closeConnection(conn);
            throw new CodedException2(58, file.toString(), e);
        } finally {
            closeConnection(conn);

        }
        return new long[]{fsize, avail};
    }

    /**
     * Opens the stream before reading the size, then skips to the offset; the connection and
     * stream stay in the fields until abortRead or finishRead.
     */
    public void openReadImpl(FileNode file, long offset, LoginInfo loginInfo)
            throws CodedException2 {

        try {
            readConnection = openConnection(file, false);

            if (!readConnection.exists())
                throw new CodedException2(57, file.getEntryName());

            if (!readConnection.canRead())
                throw new CodedException2(83, file.getEntryName());

            inputStream = readConnection.openInputStream();

            long size = readConnection.fileSize();
            // Example: with size 100, offset 100 is rejected and offset 99 skips 99 bytes; a size
            // of 0 lets any offset through to the skip.
            if (size > 0 && size <= offset)
                throw new CodedException2(76, "Invalid offset: " + offset + " " + file.getEntryName());
            if (offset > 0)
                ByteCodec.skip(inputStream, offset);

        }
        catch (SecurityException e) {
            throw new CodedException2(83, " " + file.toString());
        }

        catch (CodedException2 e) {
            closeConnection(readConnection);
            throw new CodedException2(66, file.toString(), e);
        }
        catch (Exception e) {
            closeConnection(readConnection);
            throw new CodedException2(66, file.toString(), e);
        }


    }

    public void openWriteImpl(FileNode file, boolean create, boolean append,
                              LoginInfo loginInfo, long startByte, boolean preserveTimestamp)
            throws CodedException2 {
        // A path of "/" means the entry sits directly under the virtual root, that is, a root
        // itself, and cannot be written.
        if (file.getPath().equals("/"))
            throw new CodedException2(83, "Cannot write in file system root.");


        try {

            writeConnection = openConnection(file, true);
            // Creating an entry that already exists is not an error; it is only logged and the
            // file is opened as it is.
            if (create && writeConnection.exists() && log2.isDebugEnabled())
                log2.debug("attempted to create already existing file: " + file.getEntryName());
            if (create && !writeConnection.exists())
                writeConnection.create();
            // Permissions are granted before the stream is opened and checked again after it, so a
            // file that stays unwritable fails with code 83.
            if (!writeConnection.canRead())
                writeConnection.setReadable(true);
            if (!writeConnection.canWrite())
                writeConnection.setWritable(true);

            // Append opens the stream at the current file size. Otherwise the stream starts at
            // byte 0, and an existing file is cut to zero first so no tail of its old content
            // stays behind.
            if (!append && writeConnection.exists())
                writeConnection.truncate(0);
            if (append)
                outputStream = writeConnection.openOutputStream(writeConnection.fileSize());
            else
                outputStream = writeConnection.openOutputStream();
            if (!writeConnection.exists())
                throw new CodedException2(57, file.getEntryName());

            if (!writeConnection.canWrite())
                throw new CodedException2(83, file.getEntryName());
        }
        catch (SecurityException e) {
            throw new CodedException2(83, " " + file.toString());
        }
        catch (CodedException2 e) {
            closeConnection(writeConnection);
            throw new CodedException2(67, file.toString(), e);
        }
        catch (Exception e) {
            closeConnection(writeConnection);
            throw new CodedException2(67, file.toString(), e);
        }


    }

    /**
     * Reads up to numBytes into buf from offset 0 and returns the count from InputStream.read,
     * which is -1 at end of stream; openReadImpl must have been called first, else code 68.
     */
    public int readBytes(byte[] buf, int numBytes, LoginInfo loginInfo)
            throws CodedException2 {
        try {
            if (readConnection == null)
                throw new CodedException2(68);

            return inputStream.read(buf, 0, numBytes);

        }
        catch (CodedException2 e) {

            closeConnection(readConnection);
            throw new CodedException2(69, e);
        }
        catch (Exception e) {
            closeConnection(readConnection);
            throw new CodedException2(69, e);
        }
    }

    /**
     * Writes numBytes from buf starting at index 0 to the stream opened by openWriteImpl; without
     * one it throws code 68, and any failure closes the write connection.
     */
    public void writeBytes(byte[] buf, int numBytes, LoginInfo loginInfo)
            throws CodedException2 {
        try {
            if (writeConnection == null)
                throw new CodedException2(68);

            outputStream.write(buf, 0, numBytes);

        }
        catch (CodedException2 e) {
            closeConnection(writeConnection);
            throw new CodedException2(70, e);
        }
        catch (Exception e) {
            e.printStackTrace();
            closeConnection(writeConnection);
            throw new CodedException2(70, e);
        }

    }

    /**
     * Completing a read needs no extra step, so it only closes the same way an abort does.
     */
    public void finishRead(LoginInfo loginInfo) throws CodedException2 {
        abortRead(loginInfo);
    }

    /**
     * Does nothing when no read is open, so it can be called more than once; the connection is
     * closed and the field cleared even when closing the stream fails.
     */
    public void abortRead(LoginInfo loginInfo) {
        if (readConnection == null)
            return;
        try {
            if (inputStream != null)
                inputStream.close();
        }

        catch (Exception e) {
            log2.warn("Close file after read/write failed: " + readConnection.getName(), e);
            return;
        } finally {
            closeConnection(readConnection);
            readConnection = null;
        }

    }

    /**
     * Flushes and closes the stream, then lets rollbackWrite close the connection; a flush or
     * close failure is thrown as code 70 after the connection has been closed.
     */
    public void commitWrite(LoginInfo loginInfo) throws CodedException2 {
        try {
            if (writeConnection != null && outputStream != null) {
                outputStream.flush();
                outputStream.close();
                // The stream is set to null here so that rollbackWrite in the finally block does
                // not flush and close it a second time.
                outputStream = null;
            }
        }
        catch (Exception e) {
            throw new CodedException2(70, e);
        } finally {
            rollbackWrite(loginInfo);
        }
    }

    /**
     * The stream is flushed before closing, so data written before a rollback is not discarded;
     * a failure here is only logged, where commitWrite reports it.
     */
    public void rollbackWrite(LoginInfo loginInfo) {
        if (writeConnection == null)
            return;
        try {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        }

        catch (Exception e) {
            log2.warn("Close file after read/write failed: " + writeConnection.getName(), e);
            return;
        } finally {
            // The connection is closed and the field cleared in every case, also after a stream
            // failure that returned early.
            closeConnection(writeConnection);
            writeConnection = null;
        }
    }

    /**
     * Opens a connection in read or read-write mode to the URI built from the locator, and records
     * it in the pool so that reconnect can close it.
     */
    private FileConnection openConnection(FileNode origFileLocator, boolean write) throws CodedException2 {
        // the virtual root cannot be opened as a file connection
        if (origFileLocator.getEntryName().equals("/") && origFileLocator.getPath().equals(""))
            throw new CodedException2(83, origFileLocator.toString(), false);

        LocalFileLocator fileLocator = (LocalFileLocator) origFileLocator;
        FileConnection conn = null;
        try {
            String fileString = FileMapping.toFileUri(fileLocator);
            // Directory URIs must end in '/' for FileConnection, so one is added for directory
            // nodes.
            if (fileLocator.isDirectory() && !fileString.endsWith("/"))
                fileString += "/";
            if (log2.isDebugEnabled())
                log2.debug("setting fileconnection: '" + fileString + "' writable: " + write);
            if (write)
                conn = (FileConnection) Connector.open(fileString, Connector.READ_WRITE);
            else
                conn = (FileConnection) Connector.open(fileString, Connector.READ);
            // The pool is shared with reconnect and closeConnection, so every change to it takes
            // its lock.
            synchronized (connectionPool) {
                connectionPool.add(conn);
            }
        }
        catch (SecurityException e) {
            // Permission failures pass through unchanged so that each caller's own
            // SecurityException handler decides the outcome.
            throw e;
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            closeConnection(conn);
            throw new CodedException2(83, origFileLocator.toString(), e);
        }
        catch (Exception e) {
            e.printStackTrace();
            closeConnection(conn);
            throw new CodedException2(83, origFileLocator.toString(), e, true);
        }

        if (conn == null) {
            throw new CodedException2(76,
                "Failed to open FileConnection.  Connector returned null: " +
                fileLocator);
        }
        return conn;
    }

    /**
     * Closes a connection and removes it from the pool; a null connection is ignored, and removal
     * still happens when close throws.
     */
    private void closeConnection(FileConnection conn) {
        if (conn == null)
            return;
        try {
            conn.close();
        }
        catch (Exception e) {
            log2.warn("(LocalFileInterface)problem closing fileconnection", e);
        }
        finally {
            synchronized (connectionPool) {
                connectionPool.remove(conn);
            }
        }
    }

}
