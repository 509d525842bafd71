/*
 * Keeps a shared list of file system roots as FileMapping objects and rebuilds it whenever the
 * platform reports a root change. refreshRoots lists the roots from FileSystemRegistry and skips
 * duplicates. It then adds virtual roots read from system properties and publishes the array under
 * lock; getRoots reads it under the same lock. isReady turns true after the first successful
 * rebuild and stays true.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

public class RootsManager implements FileSystemListener {
	private static Logger logger;
	/**
	 * A one-element array used only as the monitor that guards roots.
	 */
	private static final int[] lock;
	private static FileMapping[] roots;
	private static String[] rootProperties;
	private LocalFileInterface fileSystemSupport;
	private static boolean rootsReady;
	/**
	 * Set once the listener is registered: it is registered at most once, however often the
	 * application initializes the file systems.
	 */
	private static boolean registered;

	private RootsManager() throws CodedException2 {
		this.fileSystemSupport = new LocalFileInterface(ConfigNode.getInstance());
	}

	public static final synchronized void register() throws CodedException2 {
		if (registered) {
			return;
		}
		// registered is set before the listener is added, so a failure there is only logged and
		// later calls do not retry it.
		RootsManager listener = new RootsManager();
		registered = true;

		try {
			FileSystemRegistry.addFileSystemListener(listener);
		} catch (SecurityException e) {
			logger.error("security exception when adding file system listener.", e);
		} catch (Throwable e) {
			logger.error("crazy unexpected exception when adding file system listener.", e);
		}

	}

	public static final boolean isReady() {
		return rootsReady;
	}

	public static void refreshRoots() {
		// Reported in the error log: 0 means listRoots itself failed, 1 means the failure came
		// while reading its entries, and 2 means listing finished.
		int stage = 0;

		try {
			synchronized (lock) {
				ObjectList mappings = new ObjectList(10);
				if (logger.isDebugEnabled()) {
					logger.debug("listing allroots");
				}

				ObjectList paths = new ObjectList();

				try {
					Enumeration enumeration = FileSystemRegistry.listRoots();
					++stage;
					if (enumeration == null) {
						throw new IOException("Failed to list available filesystems (null)");
					}

					while (enumeration.hasMoreElements()) {
						String root = (String) enumeration.nextElement();
						if (logger.isDebugEnabled()) {
							logger.debug("fsroot as returned by listRoots(): " + root);
						}

						// A root counts as a duplicate with or without a trailing slash, so "a/"
						// after "a", or "a" after "a/", is skipped.
						if (paths.contains(root)
								|| paths.contains(root + "/")
								|| (root.endsWith("/") && paths.contains(root.substring(0, root.length() - 1)))) {
							if (logger.isDebugEnabled()) {
								logger.debug("skipping double listed root: " + root);
							}
							continue;
						}

						paths.add(root);
						mappings.add(new FileMapping(root, null));
					}

					++stage;
				} catch (Exception e) {
					e.printStackTrace();
					// The outer handler catches and logs this; roots and rootsReady then keep
					// their previous values.
					throw new CodedException2(3, e);
				}

				// virtual roots are only added when they lie inside a listed root
				for (int i = 0; i < rootProperties.length; ++i) {
					try {
						String path = getRootProperty(rootProperties[i]);
						if (path != null) {
							String name = getRootProperty(rootProperties[i]
									+ ".name");
							if (logger.isDebugEnabled()) {
								logger.debug("virtual root(alias|realpath): "
										+ name + "|" + path);
							}

							FileMapping mapping = new FileMapping(path, name);
							boolean found = false;
							for (int j = 0; j < mappings.size(); ++j) {
								FileMapping m = (FileMapping) mappings.get(j);
								// The alias is kept when its real path starts with the real path
								// of any root listed so far.
								if (mapping
										.getRealPath().startsWith(m.getRealPath())) {
									found = true;
								}
							}

							if (found) {
								if (paths.contains(mapping
										.getPublicPath().substring(1))
										|| paths.contains(mapping
												.getPublicPath())) {
									if (logger.isDebugEnabled()) {
										logger.debug("skipping double listed root: "
												+ mapping.getPublicPath());
									}
									continue;
								}

								paths.add(mapping.getPublicPath());
								mappings.add(mapping);
							}
						}
					} catch (Exception e) {
						// A bad property skips only that virtual root; the rest are still
						// processed.
						logger.error("fsroot problem: ", e);
						e.printStackTrace();
					}
				}

				FileMapping[] result = new FileMapping[mappings
						.size()];
				mappings.toArray(result);
				if (logger.isDebugEnabled()) {
					for (int i = 0; i < result.length; ++i) {
						logger.debug("root found: "
								+ result[i].getPublicPath());
					}
				}

				roots = result;
				rootsReady = true;
			}
		} catch (Throwable e) {
			logger.error("problem listing filesystems at " + stage, e);
		}

	}

	public static FileMapping[] getRoots() {
		synchronized (lock) {
			return roots;
		}
	}

	private static final String getRootProperty(String key) {
		// Keeps the key from its first dot on, so "fileconn.dir.photos" is read as
		// "fileconn.dir.photos" and then, if unset, as "filconn.dir.photos".
		String suffix = key.substring(key.indexOf("."), key.length());
		String result = System.getProperty("fileconn" + suffix);
		return result != null ? result : System.getProperty("filconn" + suffix);
	}

	public void rootChanged(int changeType, String rootName) {
		// Every change type triggers a full rebuild.
		refreshRoots();
	}

	static {
		logger = Logger.getLogger(RootsManager.class);
		lock = new int[1];
		roots = new FileMapping[0];
		rootProperties = null;
		rootsReady = false;
		rootProperties = new String[] { "fileconn.dir.photos",
				"fileconn.dir.videos", "fileconn.dir.graphics",
				"fileconn.dir.tones", "fileconn.dir.music",
				"fileconn.dir.recordings", "fileconn.dir.memorycard" };
	}
}
