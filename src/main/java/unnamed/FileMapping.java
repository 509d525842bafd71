/*
 * Pairs a local directory with a one-segment public path and turns a virtual file locator back
 * into a file URI. The constructor normalises both paths. toFileUri swaps the public prefix of a
 * locator's full path for the real directory.
 */
package unnamed;

import java.io.IOException;

public class FileMapping {
	private static final Logger LOG = Logger.getLogger(FileMapping.class);
	private final String realPath;
	private final String publicPath;

	public FileMapping(String realPath, String hint) {
		if (realPath.startsWith("file:///")) {
			realPath = realPath.substring("file:///"
					.length());
		}
		if (!realPath.endsWith("/")) {
			realPath = realPath + "/";
		}
		this.realPath = realPath;

		if (realPath == null || realPath.length() == 0) {
			throw new IllegalArgumentException();
		}

		String path = hint;
		if (path == null) {
			path = realPath;
		}
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		// A bare "/" cannot serve as a public segment, so it becomes "_/" and then "/_/".
		if (path.equals("/")) {
			path = "_/";
		}
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		// A slash before the last character means several segments; inner slashes become
		// underscores, e.g. hint "a/b" gives "a/b/", then "/a/b/", then "/a_b/".
		if (path.indexOf('/', 1) != path.length() - 1) {
			String replace = path.substring(1, path.length() - 1);
			replace = replace.replace('/', '_');
			path = "/" + replace + "/";
		}
		this.publicPath = path;

		if (LOG.isDebugEnabled()) {
			LOG.debug("after parsing: " + realPath + "|" + publicPath);
		}
	}

	public String getPublicPath() {
		return publicPath;
	}

	public String getRealPath() {
		return realPath;
	}

	public static String toFileUri(LocalFileLocator name) throws IOException {
		// The virtual root above all roots is refused.
		if (name.getName().equals("/") && name.getPath().equals("")) {
			throw new IOException("Permission denied.");
		}

		String fullpath = name.getFileSystem().getPath(name, true);
		if (name.isDirectory() && !fullpath.endsWith("/")) {
			fullpath = fullpath + "/";
		}

		FileMapping mapping = name.getFileMapping();
		String publicpath = mapping.getPublicPath();
		String realpath = mapping.getRealPath();
		if (LOG.isDebugEnabled()) {
			LOG.debug("path: " + fullpath);
			LOG.debug("publicpath: " + publicpath);
			LOG.debug("realpath: " + realpath);
		}
		// Expects fullpath to start with the public path, e.g. "/docs/x.txt" with public "/docs/"
		// and real "home/d/" merges to "home/d/x.txt".
		String relative = fullpath.substring(publicpath.length());
		String merged = realpath + relative;
		Uri child = new Uri(null, null, merged, null);

		String url = "file:///" + child.toString();
		return url;
	}
}
