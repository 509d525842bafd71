/*
 * A callback pair: `dispatch` takes a file node and login info and may throw, and `finish` takes
 * nothing.
 */
package unnamed;

public interface SessionCallback {
  void dispatch(FileNode node, LoginInfo login) throws CodedException2;

  void finish();
}
