/*
 * A node of a file tree with a name, a parent path, an integer type (0 directory, 1 file, 2 link,
 * anything else unknown) and metadata such as size, times, permissions and a link target. setName
 * and setPath normalise the trailing '/' and both recompute the cached full path through
 * ByteCodec.fullPathOf, and setType reruns setName, so name and type stay in step. Name and path
 * comparisons ignore one trailing slash or backslash, and compare orders nodes by name for
 * HeapSort.
 */
package unnamed;

public class FileNode extends HeapSort implements TreeNode {

  private String name = ""; // relative name
  private String path = ""; // parent path
  private String label = null;
  private int type = 3;
  private AbstractFileSystem fileSystem = null;
  private boolean selected = false;
  private long modTime = 0;
  private int flags = 0;
  private int index = -1;
  private long size = 0;
  private boolean readable = true;
  private boolean writable = true;
  private static Logger log = Logger.getLogger(FileNode.class);
  private FileNode linkTarget = null;
  private String fullPath = "";
  private Object data;
  private boolean marked = false;

  public FileNode(AbstractFileSystem fileSystem, String name, String path, int type) {

    // Type is set before setName so the name's trailing '/' follows it. A new node has no link
    // target yet, so a link's name is kept as passed.
    this.fileSystem = fileSystem;
    this.type = type;

    setName(name);
    setPath(path);
  }

  public Object getData() {
    return data;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public String getName() {
    return name;
  }

  /**
   * Falls back to the name while no label is set.
   */
  public String getLabel() {
    return label != null ? label : name;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Only a link may get a non-null target, and that target may not be a link itself, so link
   * resolution is one hop deep. Null is accepted on any node. The name is not renormalised here,
   * so a link's trailing '/' is only updated by a later setName or setType.
   */
  public void setLinkTarget(FileNode linkTarget) {
    if (!isLink() && linkTarget != null) {
      throw new IllegalArgumentException("refusing to set link target on non link!");
    }
    if (linkTarget != null && linkTarget.isLink()) {
      throw new IllegalArgumentException("refusing to set link as link target!");
    }
    this.linkTarget = linkTarget;
  }

  public FileNode getLinkTarget() {
    return linkTarget;
  }

  public FileNode copy() {
    // Only file system, name, path and type are carried over; size, times, permissions, selection,
    // link target and data start at their defaults.
    return new FileNode(fileSystem, name, path, type);
  }

  public boolean isReadable() {
    return readable;
  }

  public boolean isWritable() {
    return writable;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setModTime(long modTime) {
    this.modTime = modTime;
  }

  public long getModTime() {
    return modTime;
  }

  public void setReadable(boolean b) {
    this.readable = b;
  }

  public void setWritable(boolean b) {
    this.writable = b;
  }

  public boolean isDirectoryLike() {
    if (isDirectory()) {
      return true;
    }

    // A link counts as directory-like only when its target is set and is a directory, so an
    // unresolved link does not count.
    if (isLink()) {
      FileNode target = getLinkTarget();
      // can be null if the target was not found
      if (target != null && target.isDirectory()) {
        return true;
      }
    }
    return false;
  }

  public boolean isDirectory() {
    return (type == 0);
  }

  public boolean isFile() {
    return (type == 1);
  }

  public boolean isLink() {
    return (type == 2);
  }

  public String getPath() {
    return path;
  }

  public AbstractFileSystem getFileSystem() {
    return fileSystem;
  }

  /**
   * sets the parent path, adding a trailing separator if missing.
   */
  public void setPath(String newPath) {
    int separator = 47;
    // An empty path is kept as it is. Any other path must start with '/' and gains a missing
    // trailing one, e.g. "/home" becomes "/home/".
    if (newPath == null) {
      throw new IllegalArgumentException("null path");
    }
    if (newPath.length() > 0 && newPath.charAt(0) != '/') {
      throw new IllegalArgumentException("invalid path: " + newPath);
    }

    if (newPath.length() > 0 && newPath.charAt(newPath.length() - 1) != '/') {
      if (log.isDebugEnabled()) {
        log.debug("path should be created with trailing separator: " + newPath);
      }
      newPath += '/';
    }

    this.path = newPath;
    fullPath = ByteCodec.fullPathOf(this);
  }

  public String toString() {
    // The text comes from the owning file system rather than from the name and path fields.
    return fileSystem.getPath(this, false);
  }

  private final String typeName() {
    return (isDirectory() ? "Directory" : isFile() ? "File" : isLink() ? "Link" : "Unknown");
  }

  /**
   * checks if the passed node has the same name and parent path.
   */
  public final boolean sameAs(FileNode t) {
    if (nameMatches(t)) {
      if (parentMatches(t)) {
        return true;
      }
    }
    return false;
  }

  /**
   * only checks the name.
   */
  public final boolean nameMatches(FileNode b) {
    return nameEquals(b.getEntryName());
  }

  public static final boolean samePathText(String path, String path2) {
    // One trailing slash or backslash is dropped from each side before a case-sensitive compare:
    // "docs/" and "docs" match, but "docs//" (4 characters left) and "docs" (4) compare "docs"
    // with "docs/"... lengths 5 and 4 differ, so they do not.
    int len1 = path.length();
    int len2 = path2.length();
    if (path.endsWith("/") || path.endsWith("\\")) {
      len1--;
    }
    if (path2.endsWith("/") || path2.endsWith("\\")) {
      len2--;
    }
    if (len1 != len2) {
      return false;
    }
    return path.regionMatches(false, 0, path2, 0, len1);
  }

  public final boolean nameEquals(String text) {
    return samePathText(text, name);
  }

  /**
   * checks if the given node has the same parent path.
   */
  public final boolean parentMatches(FileNode b) {
    return pathEquals(b.getPath());
  }

  public final boolean pathEquals(String otherPath) {
    int len1 = path.length();
    int len2 = otherPath.length();
    if (path.endsWith("/") || path.endsWith("\\")) {
      len1--;
    }
    if (otherPath.endsWith("/") || otherPath.endsWith("\\")) {
      len2--;
    }
    if (len1 != len2) {
      return false;
    }
    return path.regionMatches(false, 0, otherPath, 0, len1);
  }

  /**
   * The size line is shown only for files. A link's target is described recursively, and since a
   * target cannot be a link this goes one level deep.
   */
  public String describe() {
    StringBuffer text = new StringBuffer();
    text.append(toString());
    if (isFile()) {
      text.append("\n");
      text.append(Messages.getMessage(290));
      text.append(size);
      text.append(" Bytes");
    }

    text.append("\nType: ");
    text.append(typeName());
    text.append("\nRead: ");
    text.append(isReadable());
    text.append("\nWrite: ");
    text.append(isWritable());

    if (isLink()) {
      text.append("\n");
      text.append("Link target: ");

      if (getLinkTarget() == null) {
        text.append("not found");
      } else {
        text.append(getLinkTarget().describe());
      }

      text.append("\n");
    }
    return text.toString();
  }

  /**
   * a nice name (relative to its parent)
   */
  public String getEntryName() {
    return name;
  }

  /**
   * sets the name; directories and links to directories get a trailing separator,
   * other nodes lose it.
   */
  public void setName(String name) {
    if (name == null) {
      throw new IllegalArgumentException("null name");
    }
    int separator = 47;
    // A lone "/" passes because only names longer than one character are rejected for a leading
    // '/'. An empty name is rejected.
    if (name.length() > 1 && name.charAt(0) == '/') {
      throw new IllegalArgumentException("invalid name: " + name);
    }
    if (name.length() == 0) {
      throw new IllegalArgumentException("invalid name: " + name);
    }

    // Directories always end in '/', e.g. "src" becomes "src/". A link follows its target's kind
    // and is left unchanged while it has no target. Files and unknown types lose one trailing '/'.
    if (type == 0) {
      if (name.charAt(name.length() - 1) != '/') {
        name = name + '/';
      }
    } else if (type == 2) {
      // follow the type of the link target
      if (linkTarget != null) {
        if (linkTarget.isDirectory()) {
          if (name.charAt(name.length() - 1) != '/') {
            name = name + '/';
          }
        } else {
          if (name.charAt(name.length() - 1) == '/') {
            name = name.substring(0, name.length() - 1);
          }
        }
      }
    } else {

      if (name.charAt(name.length() - 1) == '/') {
        name = name.substring(0, name.length() - 1);
      }
    }
    this.name = name;
    // update full path
    fullPath = ByteCodec.fullPathOf(this);
  }

  public String getFullPath() {
    return fullPath;
  }

  public int getType() {
    return type;
  }

  /**
   * @param type	the new type
   */
  public void setType(int type) {
    // Reapplying the current name makes its trailing '/' match the new type, e.g. file "a" turned
    // into a directory becomes "a/".
    this.type = type;
    /* update name to match the type */
    setName(name);
  }

  public boolean compare(Object a, Object b) {
    // True when a's name sorts before b's by String.compareTo. Trailing '/' takes part in this,
    // e.g. "a.txt" sorts before "a/" because '.' is 46 and '/' is 47.
    return ((FileNode) a).name.compareTo(((FileNode) b).name) < 0;
  }

  public boolean isMarked() {
    return marked;
  }

  public void setMarked(boolean marked) {
    this.marked = marked;
  }
  
  public boolean isVirtual() {
    return false;
  }
  

}
