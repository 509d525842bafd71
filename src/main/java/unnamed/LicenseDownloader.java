/*
 * Background task that fetches a license key over HTTP from a fixed key server using the user's
 * key code, applies it to the application and confirms to the user. Server status codes become
 * user-facing errors, and the connection is released whether the request succeeds or fails.
 * createResult uses the valid flag to lead to the main menu, and finish refreshes the listener's
 * title after a successful run.
 */
package unnamed;

import java.io.IOException;

public class LicenseDownloader extends AbstractTask {
	private static final Logger LOG = Logger.getLogger(LicenseDownloader.class);

	private HttpConnectionHandler connection = null;
	private MessagePanel listener;
	private String keyCode = null;
	private boolean valid = false;

	public LicenseDownloader(SyncApplication sys, String key, MessagePanel l) {
		super(sys);
		keyCode = key;
		listener = l;
	}

	public void execute() throws CodedException2 {
		setStatus("Connecting ..");
		byte[] key = null;

		ConfigNode props = new ConfigNode(ConfigNode.TYPE_DIRECT);
		props.set(ConfigNode.HOST, "www.keyserver.example");
		props.set(ConfigNode.PORT, "" + 1480);

		Adapter networkConfig = AppContext.app.createAdapter(props);
		connection = new HttpConnectionHandler("www.keyserver.example",
				1480, networkConfig);

		HttpRequest method = new HttpRequest("GET", connection);
		// The key code is lower-cased in the path, so "ABC" and "abc" fetch the same key.
		method.setPath("/abc321dasfpp/" + keyCode.toLowerCase());

		method.getHeaders().put("Host", "www.keyserver.example:1480");
		method.addHeader("User-Agent", AppContext.app.getProductName() + "/"
				+ AppContext.app.getVersion());

		try {
			HttpResponse response = connection.execute(method, this);
			int code = response.getStatusCode();
			// Checks for a stop request after the response arrives and before its status is acted
			// on.
			checkStopRequested();
			update();

			if (code == 404) {
				throw new CodedException2(76, "Invalid key code!");
			} else if (code == 403) {
				throw new CodedException2(76, "Failed to get license key, please try again in a few moments.");
			} else if (code != 200) {
				throw new CodedException2(76, "Failed to get license key! " + response.getStatusText());
			}
			key = ByteCodec.readFully(response.getBody());
			if (LOG.isDebugEnabled()) {
				LOG.debug("received: " + key.length);
			}
		} catch (CodedException2 ex) {
			// the server's answers above reach the user as they are
			throw ex;
		} catch (Exception ex) {
			throw new CodedException2(76, "Download key failed: "
					+ keyCode.toLowerCase(), ex);
		} finally {
			// Runs on success and on failure, and clears the field so release does not release the
			// connection again.
			if (connection != null) {
				connection.releaseConnection();
				connection = null;
			}
		}

		// valid becomes true only when applyLicense returns without throwing.
		try {
			getApplication().applyLicense(key);
			valid = true;
		} catch (IOException ex) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("import problem. ", ex);
			}
			throw new CodedException2(76, "Download key failed: "
					+ ex.toString(), ex);
		}
		if (valid) {
			askChoice("", "License valid, thank you for your purchase.",
					new String[]{"Ok"}, 0);
		}
	}

	public void release() {
		super.release();
		if (connection != null) {
			try {
				connection.releaseConnection();
			} catch (Throwable t) {
			}
		}
	}

	@Override
	public AuthDialog createResult() {
		// Only a successfully applied license leads to the main menu; otherwise there is no next
		// dialog.
		if (valid) {
			return new MainMenu(getApplication());
		}
		return null;
	}

	@Override
	public void finish() {
		if (isSuccessful()) {
			if (listener != null) {
				listener.setTitle(getApplication().getAboutText());
			}
		}
	}

	@Override
	public AbstractFileSystem[] getFileSystems() {
		return null;
	}
}
