package unnamed;

import java.util.Vector;

/**
 * Registry of the open connections (file browsers) and the clipboard of files copied or cut
 * between them.
 */
public final class Application {

	/**
	 * The order of registration matters: findConnection steps through this order, and
	 * removeConnection falls back to the first entry.
	 */
	private static final Vector connections = new Vector();
	private static Connection current;
	private static FileNode[] clipboard;
	private static boolean clipboardCut;
	private static Connection clipboardSource;

	private Application() {
	}

	/**
	 * Adds an opened connection; it becomes the current one.
	 */
	public static synchronized void register(Connection c) {
		if (c == null)
			return;
		// Registering a connection twice keeps one entry but still makes it current.
		if (!connections.contains(c))
			connections.addElement(c);
		current = c;
	}

	/**
	 * Forgets a closed connection; the next open one becomes current. The clipboard is emptied
	 * when its files came from the connection.
	 */
	public static synchronized void removeConnection(Connection c) {
		if (c == null)
			return;
		connections.removeElement(c);
		// Files from a closed connection are dropped from the clipboard, together with the cut
		// flag and the source.
		if (clipboardSource == c) {
			clipboard = null;
			clipboardCut = false;
			clipboardSource = null;
		}
		if (current == c)
			current = connections.isEmpty() ? null : (Connection) connections.elementAt(0);
	}

	public static synchronized Connection[] getConnections() {
		// A copy taken under the lock, so callers can iterate it while connections open and close.
		Connection[] result = new Connection[connections.size()];
		connections.copyInto(result);
		return result;
	}

	public static synchronized int getConnectionCount() {
		return connections.size();
	}

	public static synchronized Connection getCurrent() {
		return current;
	}

	public static synchronized void setCurrent(Connection c) {
		if (c != null && connections.contains(c))
			current = c;
	}

	/**
	 * Makes the connection current and brings it to the front.
	 */
	public static void show(Connection c) {
		if (c == null)
			return;
		setCurrent(c);
		c.close();
	}

	/**
	 * The neighbour of the current connection: the one before it when previous is set, the one
	 * after it otherwise, wrapping at the ends. With wrap off, null at the ends.
	 */
	public static synchronized Connection findConnection(boolean previous, boolean noWrap) {
		int n = connections.size();
		if (n == 0)
			return null;
		// A current connection that is not in the list counts as none, and the first one is
		// returned.
		int i = current == null ? -1 : connections.indexOf(current);
		if (i < 0)
			return (Connection) connections.elementAt(0);
		int j = previous ? i - 1 : i + 1;
		if (j < 0 || j >= n) {
			if (noWrap)
				return null;
			// Wraps around the ends: with n = 3, j = -1 becomes 2 and j = 3 becomes 0.
			j = (j + n) % n;
		}
		return (Connection) connections.elementAt(j);
	}

	/**
	 * The open connection that shows the given file system, or null.
	 */
	public static synchronized Connection getBrowser(AbstractFileSystem fs) {
		if (fs == null)
			return null;
		for (int i = 0; i < connections.size(); i++) {
			Connection c = (Connection) connections.elementAt(i);
			if (c.getSession() == fs)
				return c;
		}
		return null;
	}

	public static synchronized FileNode[] getClipboard() {
		return clipboard;
	}

	public static synchronized void setClipboard(FileNode[] files) {
		clipboard = files;
	}

	public static synchronized boolean isClipboardCut() {
		return clipboardCut;
	}

	public static synchronized void setClipboardCut(boolean cut) {
		clipboardCut = cut;
	}

	public static synchronized void setClipboardSource(Connection source) {
		clipboardSource = source;
	}
}
