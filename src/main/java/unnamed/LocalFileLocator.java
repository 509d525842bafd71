package unnamed;

/**
 * A node of the local file system: a file node that also knows the file system root
 * (public path to real path mapping) it lies in. The virtual root above all roots has none.
 */
public class LocalFileLocator extends FileNode {

    /**
     * null only for the virtual root above all roots.
     */
    private FileMapping mapping;

    public LocalFileLocator(AbstractFileSystem fileSystem, String name, String path,
            int type, FileMapping mapping) {
        super(fileSystem, name, path, type);
        this.mapping = mapping;
    }

    /**
     * @return the root this node lies in, or null for the virtual root.
     */
    public FileMapping getFileMapping() {
        return mapping;
    }

    /**
     * Copies file system, name, path, type and root mapping.
     */
    public FileNode copy() {
        // The copy shares the same mapping object.
        return new LocalFileLocator(getFileSystem(), getName(), getPath(), getType(), mapping);
    }
}
