/*
 * Base application whose run method, on its own thread, shows a splash, loads messages and
 * settings, picks text and icon sizes, unlocks, loads profiles, address book and host keys, then
 * reports the license state and opens the main menu. Subclasses supply stores, views and protocol
 * names, and many hooks return null or false by default. The three record stores are opened on
 * first request and then reused. showMessageAndWait and promptPassword block the calling thread
 * until their panel is dismissed.
 */
package unnamed;

import ui.skin.Skins;

import theme.ThemeFile;

import geometry.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public abstract class SyncApplication extends LicenseBase implements
		Runnable, Painter {
	private Object context = null;
	private RecordStore bookmarksFs = null;
	private RecordStore sslCertsFs = null;
	private RecordStore sshFs = null;
	protected Image settingsImage, folderSelectImage, fileSelectImage,
			bookmarksImage, filesystemsImage, folderImage, fileImage, logImage,
			emailImage, syncImage, menuOpenImage, menuCloseImage, okImage,
			backImage, exitImage, clipboardImage;
	/**
	 * Maps placeholder names such as "$APPNAME" to the product name and images; filled by
	 * registerResourceMap.
	 */
	protected Hashtable resourceMap = new Hashtable();
	private Image splashImage;
	/**
	 * Incremented after each startup stage in run, so the final catch can report how far startup
	 * got.
	 */
	private int startStep = 0;

	public SyncApplication(Object context) {
		this.context = context;
	}

	/**
	 * The startup sequence in run sleeps and waits for dialogs, so it runs on a new thread instead
	 * of the caller's.
	 */
	public void start() {
		Thread t = new Thread(this);
		t.start();
	}

	public Object getContext() {
		return context;
	}

	public boolean isFeatureOn() {
		return false;
	}

	public ConnectionFactory getConnectionFactory() {
		return null;
	}

	public AuthDialog createAuthDialog(AuthDialog handler) {
		return null;
	}

	public String[] getNames() {
		return null;
	}

	public Digest getStream(int instanceId) {
		return null;
	}

	public BlockCipherEngine getChannel(int instanceId) {
		return null;
	}

	public long[] getVersions() {
		return new long[] { 300259985L };
	}

	public abstract StreamTransport createView(LoginInfo setup);

	public InputStream wrapStream(InputStream is) {
		return new FilterInput(is);
	}

	public abstract RecordStore openStore(String storeName, Cipher c);

	/**
	 * Opened without a cipher on the first call and cached, so later calls return the same store.
	 */
	public RecordStore getBackupStore() {
		if (sslCertsFs == null) {
			sslCertsFs = openStore("sslcerts", null);
		}
		return sslCertsFs;
	}

	/**
	 * Opened on the first call with a cipher built from the AppContext key bytes, so settings must
	 * be initialized first; run calls this only after AppContext.init.
	 */
	public RecordStore getPrimaryStore() {
		if (sshFs == null) {
			sshFs = openStore("sshfiles", createCipher(AppContext.getKeyBytes()));
		}
		return sshFs;
	}

	/**
	 * Opened once with the same kind of key-derived cipher as the primary store, then cached.
	 */
	public RecordStore getCacheStore() {
		if (bookmarksFs == null) {
			bookmarksFs = openStore("bookmarks", createCipher(AppContext.getKeyBytes()));
		}
		return bookmarksFs;
	}

	public String[] getFeatures() {
		return new String[0];
	}

	/**
	 * Default for node types a subclass does not handle: it always throws and names the type byte.
	 */
	public AbstractFileSystem buildHandle(ConfigNode parent) throws CodedException2 {
		throw new RuntimeException("invalid type " + parent.getType().byteValue());
	}

	public ConflictHandler getConflictHandler(SyncConfig state) {
		return null;
	}

	public Adapter createAdapter(ConfigNode parent) throws CodedException2 {
		return new MainAdapter(null, parent);
	}

	public Launchable getTray() {
		return null;
	}

	public String getVersion() {
		return "";
	}

	public String getProductName() {
		return "";
	}

	public Image getFileSelectImage() {
		return fileSelectImage;
	}

	public Image getFileImage() {
		return fileImage;
	}

	public Image getFolderSelectImage() {
		return folderSelectImage;
	}

	public Image getFolderImage() {
		return folderImage;
	}

	public Image getEmailImage() {
		return emailImage;
	}

	public Image getClipboardImage() {
		return clipboardImage;
	}

	public Image getFilesystemsImage() {
		return filesystemsImage;
	}

	public Image getLogImage() {
		return logImage;
	}

	public Image getSettingsImage() {
		return settingsImage;
	}

	public Image getBackImage() {
		return backImage;
	}

	public Image getExitImage() {
		return exitImage;
	}

	public Image getOkImage() {
		return okImage;
	}

	public Image getSyncImage() {
		return syncImage;
	}

	public Image getBookmarksImage() {
		return bookmarksImage;
	}

	/**
	 * Waits for the message to be acknowledged, then shuts the program down.
	 */
	private void showFatalError(String message) {
		showMessageAndWait(message);
		destroy();
	}

	public void resetState() {
		super.resetState();
		GlobalCache.clear();
	}

	public SessionCallback getSessionCallback() {
		return null;
	}

	public boolean isAuthEnabled() {
		return false;
	}

	public abstract void initialize() throws CodedException2;

	/**
	 * A missing or unreadable theme resource is ignored and the current theme stays; the splash is
	 * closed either way.
	 */
	public void onStart(Object obj) {
		App.init(obj);
		try {
			ThemeFile tr = ThemeFile.open("/theme.res");
			Skins.getInstance().setTheme(tr.getTheme(tr.getNames()[0]));
		} catch (IOException e) {
		}

		Splash.close();
	}

	/**
	 * Setting "_34" chooses the renderer: 0 gives third argument 8, 1 gives 0 and 2 gives 16. Any
	 * other value leaves the current default untouched.
	 */
	public void loadTextRenderer() {
		TextRenderer aa = null;
		if (((Integer) AppContext.get("_34")).intValue() == 0) {
			aa = TextRenderer.get(0, 0, 8);
		} else if (((Integer) AppContext.get("_34")).intValue() == 1) {
			aa = TextRenderer.get(0, 0, 0);
		} else if (((Integer) AppContext.get("_34")).intValue() == 2) {
			aa = TextRenderer.get(0, 0, 16);
		}

		if (aa != null) {
			TextRenderer.setDefault(aa);
		}
	}

	/**
	 * Clearing first lets a repeat call rebuild from the current name and images. Hashtable
	 * rejects null values, so every image must already be loaded; run calls loadImages just before
	 * this.
	 */
	public void registerResourceMap() {
		resourceMap.clear();

		resourceMap.put("$APPNAME", getProductName());
		resourceMap.put("$FILESYSTEMSIMAGE", getFilesystemsImage());
		resourceMap.put("$BOOKMARKSIMAGE", getBookmarksImage());
		resourceMap.put("$SETTINGSIMAGE", getSettingsImage());
		resourceMap.put("$SYNCIMAGE", getSyncImage());
		resourceMap.put("$LOGIMAGE", getLogImage());
		resourceMap.put("$CLIPBOARDIMAGE", getClipboardImage());
		resourceMap.put("$EMAILIMAGE", getEmailImage());
		resourceMap.put("$FOLDERIMAGE", getFolderImage());
	}

	public Hashtable getResourceMap() {
		return resourceMap;
	}

	public void showMessage(String message) {
		MessagePanel panel = new MessagePanel(this);
		panel.setTitle(message);
		panel.show();
	}

	/**
	 * A positive attempt adds the "Failed" title and a retry line, so attempt 2 shows "Retry #2".
	 * The thread waits on selected until PasswordListener, which holds the same array, notifies
	 * it. Exit shuts down and returns null; any other button returns the typed text.
	 */
	public String promptPassword(int attempt) throws CodedException2 {
		Button ok = new Button("Ok", getOkImage());
		Button exit = new Button("Exit", getExitImage());
		exit.setClosing(true);
		final Button[] selected = new Button[1];

		InputDialog passwordInput = new InputDialog(this,
				attempt > 0 ? "Failed" : "",
				"Please enter your password."
						+ (attempt > 0 ? "\nRetry #" + attempt : ""), true);
		passwordInput.addItem(ok);
		passwordInput.addItem(exit);
		passwordInput.setBackCommand(exit);

		passwordInput.setListener(new PasswordListener(this, selected));
		// The panel is shown while holding the lock, so a listener that notifies under the same
		// lock cannot signal before wait begins.
		synchronized (selected) {
			setOverridePanel(passwordInput);
			try {
				selected.wait();
			} catch (Exception e) {
			}
		}
		clearOverridePanel();
		if (selected[0] == exit) {
			destroy();
			return null;
		}
		return passwordInput.getValue();
	}

	public boolean isDebugMode() {
		return new ByteCodec().isDebugMode();
	}

	public void setStatus(String status) {
		System.out.println(status);
	}

	public void showMessageAndWait(String message) {
		MessagePanel panel = new MessagePanel(this);
		panel.setTitle(message);
		Button ok = new Button("Ok", getOkImage());
		ok.setDefault(true);
		ok.setClosing(true);
		panel.addItem(ok);

		// blocks until the panel is dismissed
		final boolean[] finished = new boolean[] { false };
		panel.setListener(new CompletionListener(this, finished));
		// overrideLock is held across show, wait and clear, so concurrent callers show their
		// panels one at a time.
		synchronized (overrideLock) {
		setOverridePanel(panel);
		synchronized (finished) {
			// The flag covers a listener that finished before this thread reached wait; without it
			// the wait would never end.
			if (!finished[0])
			try {
				finished.wait();
			} catch (Exception e) {
			}
		}
		clearOverridePanel();
		}
	}

	/**
	 * Setting "_34" chooses the icon suffix: 1 gives "35", 2 gives "50", and 0 or any other value
	 * gives "20", so 1 loads "/folder35.png". A failed load is swallowed, and that image and every
	 * later one keep their earlier values.
	 */
	public void loadImages() {
		String size = "20";
		if (((Integer) AppContext.get("_34")).intValue() == 0) {
			size = "20";
		} else if (((Integer) AppContext.get("_34")).intValue() == 1) {
			size = "35";
		} else if (((Integer) AppContext.get("_34")).intValue() == 2) {
			size = "50";
		}

		try {

			folderImage = Image.load("/folder" + size + ".png");
			fileImage = Image.load("/file" + size + ".png");
			logImage = Image.load("/log" + size + ".png");
			syncImage = Image.load("/sync" + size + ".png");
			settingsImage = Image.load("/settings" + size + ".png");
			bookmarksImage = Image.load("/bookmarks" + size + ".png");
			fileSelectImage = Image.load("/fileselect" + size + ".png");
			folderSelectImage = Image.load("/folderselect" + size + ".png");
			filesystemsImage = Image.load("/filesystems" + size + ".png");
			menuCloseImage = Image.load("/menuclose" + size + ".png");
			menuOpenImage = Image.load("/menuopen" + size + ".png");
			backImage = Image.load("/back" + size + ".png");
			okImage = Image.load("/ok" + size + ".png");
			exitImage = Image.load("/exit" + size + ".png");
			emailImage = Image.load("/email" + size + ".png");
			clipboardImage = Image.load("/clipboard" + size + ".png");

			// Skipped whenever an earlier image load throws, since it sits in the same try.
			Skins.getInstance().getPainter()
					.setThumbFrames(okImage, menuCloseImage, menuOpenImage);
		} catch (Throwable t) {
		}
	}

	/**
	 * Stages that can fail on their own show a fatal message and return. Anything else thrown
	 * lands in the outer catch, which reports startStep.
	 */
	public void run() {
		AppContext.app = this;
		startStep++;

		long initialStart = System.currentTimeMillis();
		startStep++;
		Component splash = new Component();
		splash.setBackground(new BackgroundPainter(0));
		// If the splash image fails to load, the error is printed and the splash still shows. The
		// painter is never set, so nothing is drawn on it.
		try {
			splashImage = Image.load("/splash120.png");

			splash.getStyle().setPainter(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		splash.show();
		try {
			setLogger(Logger.getLogger(getClass()));
			startStep++;
			Logger.setLevel(5);
			startStep++;
			try {
				Messages.load("english");
				startStep++;
			} catch (Throwable t) {
				getLogger().error("problem loading resources", t);
				setStatus(t.toString());
				showFatalError("Failed to load required resources! "
						+ t.toString());
				return;
			}
			if (getLogger().isDebugEnabled())
				getLogger().debug("initializing settings");
			startStep++;

			// Console logging follows debug mode. The log level stays at 5 until the level stored
			// in settings replaces it.
			Logger.setConsole(isDebugMode());
			startStep++;
			try {
				RecordStore store = openStore(AppContext.settingsName,
						null);
				startStep++;
				AppContext.init(store);
				startStep++;
				Object l = AppContext.get("_30");
				startStep++;
				// No "_30" value means nothing is saved yet, so defaults are written before the
				// secret is restored.
				if (l == null)
					AppContext.initDefaults();
				restoreSecret();
				startStep++;
			} catch (Throwable t) {
				getLogger().error("problem loading settings", t);
				showFatalError("Failed to load settings! " + t.toString());
				return;
			}

			loadTextRenderer();
			startStep++;
			loadImages();
			startStep++;

			registerResourceMap();
			startStep++;

			Skins.getInstance().getPainter().setScheme(AppContext.getBoolean("_58"));
			startStep++;
			Skins.getInstance().getPainter()
					.setEnabled(true);
			startStep++;

			// A missing "_36" or "_3" value makes intValue throw, and the outer catch reports it.
			Integer logLevel = (Integer) AppContext.get("_36");
			startStep++;
			Logger.setLevel(logLevel.intValue());
			startStep++;
			Integer ll = (Integer) AppContext.get("_3");
			startStep++;
			Logger.setOutput(ll.intValue());
			startStep++;

			try {
				// When unlock returns false, startup stops with no message and the main menu never
				// opens.
				if (!unlock())
					return;
				startStep++;
			} catch (Throwable t) {
				getLogger().error("problem authenticating", t);
				showFatalError("Failed to authenticate! " + t.toString());
				return;
			}
			SyncConfig.loadProfiles();
			startStep++;

			if (getLogger().isDebugEnabled())
				getLogger().debug("loading addressbook");
			try {
				ConfigNode.loadAll();
				startStep++;
			} catch (Throwable t) {
				getLogger().error("problem loading addressbook", t);
				showFatalError("Failed to load addressbook! " + t.toString());
				return;
			}
			if (getLogger().isDebugEnabled())
				getLogger().debug("loading ssh keys");
			// The repository wraps the primary store, and kstore.start must succeed before
			// setKeyStore hands the repository over.
			RecordStore kstore = getPrimaryStore();
			startStep++;
			HostKeyRepository repo = new HostKeyRepository(kstore);
			startStep++;
			try {
				kstore.start();
				startStep++;
			} catch (Throwable t) {
				getLogger().error("problem loading ssh keys", t);
				showFatalError("Failed to load ssh configuration files! "
						+ t.toString());
				return;
			}
			setKeyStore(repo);

			startStep++;

			initialize();
			startStep++;
			if (getLogger().isDebugEnabled())
				getLogger().debug("initializing gui");

			startStep++;
			// Startup takes at least 1500 ms so the splash stays visible; 400 ms of work sleeps
			// 1100 ms more.
			long initalEnd = System.currentTimeMillis();
			if ((initalEnd - initialStart) < 1500) {
				try {
					Thread.sleep(1500 - (initalEnd - initialStart));
				} catch (Exception e) {
				}
			}
			startStep++;

			// The permission and help notices show only within 30000 ms of the time stored in
			// "_41".
			if ((System.currentTimeMillis() - ((Long) AppContext
					.get("_41")).longValue()) < 30000) {
				showMessageAndWait("Please make sure that you set the required permissions for this application. "
						+ "You should enable read and write access to user data and the network.");
				if (ByteCodec.supportsNetworking()) {
					showMessageAndWait("You can modify the networking options within the "
							+ "Settings->Misc.Settings section of this application.");
				}
				showMessageAndWait("There is a 'Help' command available for almost every screen.  Find more documentation at http://www.docs-site.example/");
			}

			startStep++;

			// 0 or more runs the trial countdown and stays valid. -1 and -2 show a message and
			// disable, -3 is valid with no message, and any other value is logged and disables.
			int stat = getDaysRemaining();
			startStep++;

			// Ten days minus the time since "_41": after 9.5 days, end is 43200000 ms, so daysLeft
			// is 0 and the message shows "12 hours".
			if (stat >= 0) {
				long installDate = ((Long) AppContext.get("_41")).longValue();
				// ten days in milliseconds
				long end = 864000000L - (System.currentTimeMillis() - installDate);
				long daysLeft = end / (1000 * 60 * 60 * 24);
				String dayStr;
				if (daysLeft == 0) {
					long hoursLeft = end / (1000 * 60 * 60);
					dayStr = hoursLeft + " hours";
				} else {
					dayStr = daysLeft + " days";
				}

				showMessageAndWait(Messages.getMessage(326) + " "
						+ dayStr);
				setValid(true);
			} else if (stat == -1) {
				showMessageAndWait(Messages.getMessage(325));
				setValid(false);
			} else if (stat == -2) {
				if (this.getLogger().isWarnEnabled()) {
					getLogger().warn("Invalid key");
				}
				showMessageAndWait("Invalid key, some features disabled.");
				setValid(false);
			} else if (stat == -3) {
				if (this.getLogger().isEnabled()) {
					getLogger().info("license valid");
				}
				setValid(true);
			} else {
				this.getLogger().error("invalid state! " + stat);
				setValid(false);
			}
			setActive(true);
			startStep++;

			onInit();
			startStep++;
			(new MainMenu(this)).show();
			startStep++;

			// Dropping the image makes paint draw nothing from now on.
			splashImage = null;
		} catch (Throwable t) {
			// Reached by any failure the stages above do not handle; startStep shows the last
			// stage that completed.
			showFatalError("Failed to start program at position " + startStep
					+ "! Reason: " + t.toString());
		}
	}

	/**
	 * The file system types this product offers.
	 */
	public abstract String[] getProtocolNames();

	/**
	 * Ends the program: stops the timer and resets the sessions.
	 */
	public void destroy() {
		shutdown();
	}

	/**
	 * Proxies are offered by other products only.
	 */
	public AuthDialog createProxyPanel(AuthDialog parent) {
		return null;
	}

	/**
	 * The socket URL parameters of the "Networking" setting ("_62"): none for DEFAULT or where
	 * the device has no such setting.
	 */
	public String getNetworkOptions() {
		if (!ByteCodec.supportsNetworking())
			return "";
		Integer mode = (Integer) AppContext.get("_62");
		// A missing "_62" setting counts as 0 and, like any value outside 1 to 4, gives no suffix.
		switch (mode == null ? 0 : mode.intValue()) {
		case 1:
			return ";deviceside=false";
		case 2:
			return ";deviceside=false;ConnectionType=mds-public";
		case 3:
			return ";deviceside=true";
		case 4:
			return ";interface=wifi";
		default:
			return "";
		}
	}

	public boolean canOpenFiles() {
		return false;
	}

	public boolean hasTerminal() {
		return false;
	}

	public Connection createTerminalView(AbstractFileSystem fs, LoginInfo info) {
		return null;
	}

	public void show(Component screen) {
		screen.show();
	}

	/**
	 * Centres the splash, clamped at 0 so an image larger than the screen starts at the edge; a
	 * 100-wide image on a 240-wide screen is drawn at x 70.
	 */
	public void paint(Canvas g, Rect rect) {
		Image image = splashImage;
		if (image == null)
			return;
		g.drawImage(image, Math.max(0, ((App.getInstance().getScreenWidth() - image.getWidth()) / 2)),
				Math.max(0, ((App.getInstance().getScreenHeight() - image.getHeight()) / 2)));
	}
}
