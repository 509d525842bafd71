/*
 * Holds a flag-gated binary record of file attributes. `parse` reads it from a `Transport`, while
 * `write` and `encodedLength` produce and size the same layout. `flags` decides which fields are
 * present in each direction. `permissionString` and `toString` render the values as an ls-style
 * line.
 */
package unnamed;

import java.util.Date;

public class FileAttributes {
  /**
   * Bit mask of present fields: 1 size, 2 uid and gid, 4 permissions, 8 access and modification
   * time. `readFields` also honours `0x80000000` for extended pairs.
   */
  int flags = 0;
  long size;
  int uid;
  int gid;
  int permissions;
  int atime;
  int mtime = 0;

  /**
   * Builds ten characters: a type character, then owner, group and other `rwx` triples. For
   * example, permissions 493 (octal 755) on a plain file give "-rwxr-xr-x".
   */
  public String permissionString() {
    StringBuffer buffer = new StringBuffer(10);
    if (this.isDirectory()) {
      buffer.append('d');
    } else if (this.isSymlink()) {
      buffer.append('l');
    } else {
      buffer.append('-');
    }

    if ((this.permissions & 256) != 0) {
      buffer.append('r');
    } else {
      buffer.append('-');
    }

    if ((this.permissions & 128) != 0) {
      buffer.append('w');
    } else {
      buffer.append('-');
    }

    // The 2048 bit shows 's' in the owner execute slot whether or not 64 is set. The 1024 bit does
    // the same for group.
    if ((this.permissions & 2048) != 0) {
      buffer.append('s');
    } else if ((this.permissions & 64) != 0) {
      buffer.append('x');
    } else {
      buffer.append('-');
    }

    if ((this.permissions & 32) != 0) {
      buffer.append('r');
    } else {
      buffer.append('-');
    }

    if ((this.permissions & 16) != 0) {
      buffer.append('w');
    } else {
      buffer.append('-');
    }

    if ((this.permissions & 1024) != 0) {
      buffer.append('s');
    } else if ((this.permissions & 8) != 0) {
      buffer.append('x');
    } else {
      buffer.append('-');
    }

    if ((this.permissions & 4) != 0) {
      buffer.append('r');
    } else {
      buffer.append('-');
    }

    if ((this.permissions & 2) != 0) {
      buffer.append('w');
    } else {
      buffer.append('-');
    }

    if ((this.permissions & 1) != 0) {
      buffer.append('x');
    } else {
      buffer.append('-');
    }

    return buffer.toString();
  }

  public String mtimeString() {
    // `mtime` is in seconds. Casting to long before multiplying by 1000 keeps large values from
    // overflowing int.
    return (new Date((long)this.mtime * 1000L)).toString();
  }

  /**
   * Instances come only from `parse`.
   */
  private FileAttributes() {
  }

  /**
   * Absent fields are reset to zero rather than left alone, so a reused object carries no stale
   * values. The read order must match `write`.
   */
  static void readFields(Transport buf, FileAttributes attrs) {
    attrs.flags = buf.getInt();
    if ((attrs.flags & 1) != 0) {
      attrs.size = buf.getLong();
    } else {
      attrs.size = 0L;
    }

    if ((attrs.flags & 2) != 0) {
      attrs.uid = buf.getInt();
      attrs.gid = buf.getInt();
    } else {
      attrs.uid = 0;
      attrs.gid = 0;
    }

    if ((attrs.flags & 4) != 0) {
      attrs.permissions = buf.getInt();
    } else {
      attrs.permissions = 0;
    }

    // flag 8 carries both access and modification time
    if ((attrs.flags & 8) != 0) {
      attrs.atime = buf.getInt();
    } else {
      attrs.atime = 0;
    }

    if ((attrs.flags & 8) != 0) {
      attrs.mtime = buf.getInt();
    } else {
      attrs.mtime = 0;
    }

    // extended attributes are skipped
    if ((attrs.flags & 0x80000000) != 0) {
      // Each extended entry is two strings that are read and discarded. `write` and
      // `encodedLength` never emit them.
      int count = buf.getInt();
      for (int i = 0; i < count; i++) {
        buf.getString();
        buf.getString();
      }
    }
  }

  static FileAttributes parse(Transport buf) {
    FileAttributes attrs = new FileAttributes();
    readFields(buf, attrs);
    return attrs;
  }

  /**
   * Four bytes for the flags plus each present group. For example, flags 5 give 4 + 8 for size + 4
   * for permissions = 16.
   */
  int encodedLength() {
    int length = 4;
    if ((this.flags & 1) != 0) {
      length += 8;
    }

    if ((this.flags & 2) != 0) {
      length += 8;
    }

    if ((this.flags & 4) != 0) {
      length += 4;
    }

    if ((this.flags & 8) != 0) {
      length += 8;
    }

    return length;
  }

  void write(Transport buf) {
    buf.putInt(this.flags);
    if ((this.flags & 1) != 0) {
      buf.putLong(this.size);
    }

    if ((this.flags & 2) != 0) {
      buf.putInt(this.uid);
      buf.putInt(this.gid);
    }

    if ((this.flags & 4) != 0) {
      buf.putInt(this.permissions);
    }

    if ((this.flags & 8) != 0) {
      buf.putInt(this.atime);
    }

    if ((this.flags & 8) != 0) {
      buf.putInt(this.mtime);
    }

  }

  public boolean isDirectory() {
    // Only trusted when the permissions flag is set. For example, permissions octal 040755 gives
    // true.
    return (this.flags & 4) != 0 && (this.permissions & 0x4000) == 16384;
  }

  public boolean isSymlink() {
    // Requires both 0x8000 and 0x2000 to be set, with the permissions flag present.
    return (this.flags & 4) != 0 && (this.permissions & 0xa000) == 40960;
  }

  public long getSize() {
    return this.size;
  }

  public int getUid() {
    return this.uid;
  }

  public int getGid() {
    return this.gid;
  }

  public int getMtime() {
    return this.mtime;
  }

  public String toString() {
    return this.permissionString() + " " + this.getUid() + " " + this.getGid() + " " + this.getSize() + " " + this.mtimeString();
  }
}
