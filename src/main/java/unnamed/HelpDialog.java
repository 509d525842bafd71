package unnamed;

import event.EventHandler;
import event.UiEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Shows a help page read from the resources (/dox/&lt;page&gt;.dox). Each "$KEY" of the resource
 * map and of the page parameters is replaced by its text. Back returns to the screen the help
 * was opened from.
 */
public class HelpDialog extends MessagePanel implements EventHandler {

	private final SyncApplication app;
	private Component returnScreen;
	private Hashtable resources;
	private final Hashtable params = new Hashtable();
	private final Button backButton;

	public HelpDialog(SyncApplication app, Component back) {
		super(app);
		this.app = app;
		// back may be null; in that case Back shows this dialog again.
		this.returnScreen = back;
		this.resources = app.getResourceMap();
		setInput("Help");
		backButton = new Button("Back", app.getBackImage());
		backButton.setDefault(true);
		addItem(backButton);
		setListener(this);
	}

	public void setReturnScreen(Component screen) {
		// null keeps the previous return screen.
		if (screen != null)
			returnScreen = screen;
	}

	public void setResourceMap(Hashtable map) {
		resources = map;
	}

	/**
	 * Extra values for the page; set before the page is loaded.
	 */
	public Hashtable getParams() {
		return params;
	}

	/**
	 * Reads the page and shows its text; "No help available." when it cannot be read.
	 */
	public void load(String path) {
		String text = null;
		InputStream in = app.openResource(path);
		if (in != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[512];
				int n;
				// Reading stops when read returns 0 or -1.
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				text = new String(out.toByteArray(), "UTF-8");
			} catch (IOException e) {
				text = null;
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (text == null) {
			setTitle("No help available.");
			return;
		}
		// Resource keys are replaced before page parameters. The resource text wins for a key
		// present in both, and a $KEY brought in by a resource value can still be filled from the
		// parameters.
		text = substitute(text, resources);
		text = substitute(text, params);
		setTitle(text);
	}

	private static String substitute(String text, Hashtable values) {
		if (values == null)
			return text;
		Enumeration keys = values.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = values.get(key);
			// Entries whose key or value is not a String are skipped.
			if (!(key instanceof String) || !(value instanceof String))
				continue;
			String k = (String) key;
			// Keys may be stored with or without '$'; "NAME" and "$NAME" both replace "$NAME".
			if (!k.startsWith("$"))
				k = "$" + k;
			int i;
			// Every occurrence is replaced, and each search starts again from the beginning of the
			// text.
			while ((i = text.indexOf(k)) >= 0)
				text = text.substring(0, i) + value + text.substring(i + k.length());
		}
		return text;
	}

	public void handle(UiEvent event) {
		if (event.getComponent() == backButton) {
			if (returnScreen != null)
				returnScreen.show();
			else
				show();
		}
	}
}
