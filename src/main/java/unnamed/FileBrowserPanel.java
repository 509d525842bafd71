/*
 * Shows one connection's file system as a browsable list. setDirectory stores a sorted copy of a
 * listing, and reloadFiles fills the list from that copy, applying the optional filter and icons.
 * updateButtons rebuilds the command set for single-select or multi-select mode. handle turns
 * button presses into tasks run by the Dispatcher, and those tasks call back into setDirectory,
 * reloadFiles or updateButtons. Both of those reschedule themselves with invokeLater when called
 * off the event thread. Each panel registers with Application as a Connection, and a static
 * counter cycles the icon tint across panels.
 */
package unnamed;

import event.UiEvent;
import event.EventHandler;
import app.layout.standard.BorderLayout;
import ui.skin.SkinPart;

import java.util.Vector;

public final class FileBrowserPanel
extends AbstractPanel
implements EventHandler, Connection
{
	private static final Logger logger = Logger.getLogger(FileBrowserPanel.class);

	private FileNode		   	 currentDirectory = null;
	private AbstractFileSystem 	 factory;
	private Button				 backButton;
	private Button				 helpButton;
	private Button				 copyButton;
	private Button				 cutButton;
	private Button				 deleteButton;
	private Button				 selectButton;
	private Button				 newDirectoryButton;
	private Button				 newConnectionButton;
	private Button				 importButton;
	private Button				 filterButton;
	private Button				 filterOffButton;
	private Button				 propertiesButton;
	private Button				 pasteButton;
	private Button				 dirUpButton;
	private Button				 disconnectButton;
	private Button				 enterDirectoryButton;
	private Button               renameButton;
	private Button               openButton;
	private Button               optionsButton;
	private Button               selectAllButton;
	private Button               deselectAllButton;

	/**
	 * A null filter shows every entry; setFilter changes it and rebuilds the list.
	 */
	private FileFilter			 filter = null;  // all
	/**
	 * The full sorted listing from the last setDirectory. The list shows this array or its
	 * filtered subset.
	 */
	private FileNode[] 			 files = new FileNode[0];
	/**
	 * Time of the last Enter press on a file; 0 means no press is pending.
	 */
	private long 			 	 lastEnterTime = 0;
	private static AuthDialog 	 sharedHandler = null;
	private final String         title;
	private PaintListener 		 northPanel;
	private TextLabel    		 pathField;

	private Object fileIcon;
	private Object selectedFileIcon;

	private Object folderIcon;
	private Object selectedFolderIcon;

	/**
	 * Shared by all panels; it picks the tint of the next panel's icons and cycles 0, 1, 2, 3.
	 */
	private static int       colorScheme = 0;

	/**
	 * When set, the next onRefresh lists currentDirectory again.
	 */
	private boolean refreshPending = false;
	/**
	 * Time of the last handled event, used to drop events that arrive within 100 ms of it.
	 */
	private long    lastActionTime = 0;

	public FileBrowserPanel(SyncApplication app, AbstractFileSystem factory, String title) {
		super(app, -1);

		setFullScreen(false);
		getContent().setSelectionMode(1);
		this.title    = title;

		this.factory  = factory;


		setFullScreen(false);

		northPanel = new PaintListener();
		northPanel.setLayout(new BorderLayout());
		pathField = new TextLabel();
		pathField.getStyle().setRenderer(TextRenderer.getDefault());

		northPanel.add("Center", pathField);

		setCaption(title);
		add("North", northPanel);


		pathField.setAlignment(4);
				

		backButton = new Button("Back", app.getBackImage());
		backButton.setBack(true);
		helpButton = new Button("Help");
		copyButton = new Button("Copy");
		cutButton = new Button("Cut");
		deleteButton = new Button("Delete");
		selectButton = new Button("Select");
		selectButton.setSelectAction(true);
		newDirectoryButton = new Button("New Directory");
		newConnectionButton = new Button("New Connection");
		filterButton = new Button("Filter");
		filterOffButton = new Button("Filter Off");
		propertiesButton = new Button("Properties");
		pasteButton = new Button("Paste");
		dirUpButton = new Button("Dir up", app.getBackImage());
		dirUpButton.setUpAction(true);
		disconnectButton = new Button("Disconnect");
		enterDirectoryButton = new Button("Enter Directory");
		enterDirectoryButton.setEnterAction(true);
		optionsButton = new Button("Options");
		selectAllButton = new Button("Select all");
		deselectAllButton = new Button("Deselect all");
		renameButton = new Button("Rename");
		openButton = new Button("Open");
		importButton = new Button("Import");

		setDefaultCommand(optionsButton);
		addActionListener(this);

		// The count is read before this panel registers, so the first connection always gets
		// scheme 0; later panels get 1, 2, 3, then 0 again.
		if (Application.getConnectionCount() == 0)
			colorScheme = 0;
		recolorIcons(colorScheme++);
		if (colorScheme >= 4)
			colorScheme = 0;

		Application.register(this);
	}

	/**
	 * The four icons are fetched again on every call. Scheme 0 and any value outside 1 to 3 return
	 * early with untinted icons; schemes 1 to 3 shift the hue by 160, 200 or -40 degrees and lower
	 * saturation by 0.1.
	 */
	public void recolorIcons(int colorScheme) {
		float hueOffset = 0;
		float saturationOffset = 0;
		fileIcon = getContext().getFileImage();
		selectedFileIcon = getContext().getFileSelectImage();
		folderIcon = getContext().getFolderImage();
		selectedFolderIcon = getContext().getFolderSelectImage();

		switch (colorScheme) {
			default: return;
			case 1:
				hueOffset = 160;
				saturationOffset = 0.1f;
				break;
			case 2:
				hueOffset = 200;
				saturationOffset = 0.1f;
				break;
			case 3:
				hueOffset = -40;
				saturationOffset = 0.1f;
				break;
		}
		if (fileIcon != null)
			fileIcon = shiftIconHue((Image)fileIcon, hueOffset, saturationOffset);
		if (selectedFileIcon != null)
			selectedFileIcon = shiftIconHue((Image)selectedFileIcon, hueOffset, saturationOffset);
		if (folderIcon != null)
			folderIcon = shiftIconHue((Image)folderIcon, hueOffset, saturationOffset);
		if (selectedFolderIcon != null)
			selectedFolderIcon = shiftIconHue((Image)selectedFolderIcon, hueOffset, saturationOffset);
	}

	/**
	 * Works one ARGB pixel at a time and keeps each alpha byte. Hue is reduced by the offset and
	 * wrapped into 0 to 360: a hue of 100 with offset 160 gives -60, which becomes 300. A hue of
	 * 350 with offset -40 gives 390, which becomes 30. A NaN hue stays NaN, because both
	 * comparisons are false.
	 */
	private Image shiftIconHue(Image image, float hueOffset, float saturationOffset) {
		int[] pixels = image.getPixels();
		int[] newPixels = new int[pixels.length];
		int length = pixels.length;
		float[] hsv = new float[3];
		float[] rgb = new float[3];

		for (int i = 0; i < length; i++) {
			int pixel = pixels[i];
			int r = (pixel >> 16) & 0xff;
			int g = (pixel >> 8) & 0xff;
			int b = (pixel >> 0) & 0xff;

			rgbToHsv(r, g, b, hsv);
			hsv[0] -= hueOffset;
			if (hsv[0] < 0)
				hsv[0] = 360+hsv[0];
			else if (hsv[0] > 360)
				hsv[0] -= 360;
			// Saturation wraps instead of clamping, so 0.05 minus 0.1 gives 0.95 rather than 0; a
			// grey pixel has no hue (NaN) and keeps saturation 0.
			hsv[1] -= saturationOffset;
			if (hsv[1] < 0)
				hsv[1] = Float.isNaN(hsv[0]) ? 0 : 1+hsv[1];
			else if (hsv[1] > 1)
				hsv[1] -= 1;
			hsvToRgb(hsv[0], hsv[1], hsv[2], rgb);

			// rgb holds floats from 0 to 255; the casts truncate them before packing.
			newPixels[i] = (pixel & 0xff000000) |
			((int)rgb[0] & 0xff) << 16 |
			((int)rgb[1] & 0xff) << 8 |
			((int)rgb[2] & 0xff);
		}

		return Image.fromPixels(newPixels, image.getWidth(), image.getHeight());
	}

	/**
	 * Writes hue in degrees, saturation from 0 to 1, and value on the input's 0 to 255 scale into
	 * the array argument. Black gets hue NaN directly. A grey pixel gets delta 0, so (g - b) /
	 * delta is 0/0 and also NaN. Pure blue (0, 0, 255) takes the b branch: 4 * 60 = 240.
	 */
	private void rgbToHsv(float r, float g, float b, float rgb[]) {
		float h, s, v, max, min, delta;

        max = r > g ? r : g;
        max = max > b ? max : b;

        min = r < g ? r : g;
        min = min < b ? min : b;

        v = max;

        if (max == 0) {
            s = 0;
            h = Float.NaN;
        } else {
            delta = max - min;
            s = delta / max;

            if (r == max) {
                h = (g - b) / delta;
            } else if (g == max) {
                h = 2 + (b - r) / delta;
            } else if (b == max) {
                h = 4 + (r - g) / delta;
            } else {
                h = 0;
            }

            h = h * 60;

            if (h < 0) {
                h += 360;
            }
        }

		rgb[0] = h; rgb[1] = s; rgb[2] = v;
    }

    /**
     * Zero saturation is accepted only with a NaN hue, giving grey; any other hue with zero
     * saturation throws. Example: h 300, s 1, v 255 gives sector 5 with f 0, p 0 and q 255, so the
     * result is (255, 0, 255).
     */
    private void hsvToRgb(float h, float s, float v, float rgb[]) {
		float r = 0, g = 0, b = 0;

		if (s == 0) {
			if (Float.isNaN(h)) {
				r = v; g = v; b = v;
			} else {
				throw new IllegalArgumentException();
			}
		} else {
			// Maps 360 to 0 so that the sector index i stays within 0 to 5.
			if (h == 360)
				h = 0;

			h = (h / 60);
			int i = (int) Math.floor(h);
			float f = h - i;
			float p = v * (1 - s);
			float q = v * (1 - s * f);
			float t = v * (1 - s * (1 - f));

			switch (i) {
				case 0: r = v; g = t; b = p; break;
				case 1: r = q; g = v; b = p; break;
				case 2: r = p; g = v; b = t; break;
				case 3: r = p; g = q; b = v; break;
				case 4: r = t; g = p; b = v; break;
				case 5: r = v; g = p; b = q; break;
			}
		}

		rgb[0] = r; rgb[1] = g; rgb[2] = b;
	}

	public boolean isRefreshPending() {
		return refreshPending;
	}

	public void setRefreshPending(boolean refreshPending) {
		this.refreshPending = refreshPending;
	}

	/**
	 * The flag is cleared before the task is queued, so one pending request lists the directory
	 * once.
	 */
	protected void onRefresh() {
		super.onRefresh();
		if (isRefreshPending()) {
			setRefreshPending(false);
			Dispatcher.getInstance().execute(new EnterDirectoryTask(getContext(), this, currentDirectory));
		}
	}

	/**
	 * The browser also comes back by display() when a task that changed its files ends.
	 */
	public void display() {
		onRefresh();
		super.display();
	}

	/**
	 * The application puts the browser back by showNow, e.g. when a task's result message closes.
	 */
	void showNow() {
		onRefresh();
		super.showNow();
	}

	/**
	 * Removes entries from the base menu that do not fit the selected entry. Enter Directory is
	 * removed for non-directories, Open for directories, and Import for non-files in import mode.
	 * The i-- after each removal re-checks the item that shifts into slot i.
	 */
	protected Table buildContextMenu(Vector buttons) {
		Table menu = super.buildContextMenu(buttons);
		FileNode file = (FileNode)getContent().getSelectedItem();
		if (file != null) {
			boolean isDirectoryType = file.isDirectoryLike();
			for (int i = 0; i< menu.getItemCount(); i++) {
				if (!isDirectoryType) {
					if (menu.getModel().get(i) == enterDirectoryButton) {
						menu.getModel().remove(i--);
						continue;
					}
				}
				if (isDirectoryType) {
					if (menu.getModel().get(i) == openButton) {
						menu.getModel().remove(i--);
						continue;
					}
				}
				if ((!file.isFile()) && Dispatcher.getInstance().isImportMode())
					if (menu.getModel().get(i) == importButton)
						menu.getModel().remove(i--);
			}
		}
		return menu;
	}
	
	public void setCaption(String path) {
		pathField.setText(path == null ? "" : path);
	}

	public String getTitle() {
		return title;
	}

   public boolean hasFilter() {
		return filter != null;
	}
	
	public FileNode getCurrentDirectory() {
		return currentDirectory;
	}
	
	/**
	 * Copies the array, so the caller's array is not reordered when the copy is sorted. The first
	 * entry's file system does the sorting, and an empty listing skips the sort. files must not be
	 * null.
	 */
	public void setDirectory(FileNode dir, FileNode[] files) {
		currentDirectory = dir;
		this.files = new FileNode[files.length];
		System.arraycopy(files, 0, this.files, 0, files.length);
		
		if (this.files.length > 0) {
			this.files[0].getFileSystem().sortFiles(this.files);
		}
		reloadFiles();
		updateButtons();
	}
	
	/**
	 * Makes this panel current and shows it with fresh commands; closeOtherPanels calls it on
	 * another connection.
	 */
	public void close() {
		Application.setCurrent(this);
		updateButtons();
		super.show();
	}

	public AbstractFileSystem getFactory() {
		return factory;
	}

	/**
	 * After the superclass handling, game action 2 passes true and game action 5 passes false to
	 * closeOtherPanels; any other action returns.
	 */
	public void handleKey(int newState) {
		super.handleKey(newState);
		boolean activate = false;

		if (App.getInstance().getGameAction(newState) == 2)
			activate = true;
		else
			if (App.getInstance().getGameAction(newState) != 5)
			return;

		closeOtherPanels(activate);
	}
	

	protected void closeOtherPanels(boolean activate) {
		// the neighbour of the shown browser, also when another one was registered after it
		Application.setCurrent(this);
		Connection other = Application.findConnection(activate, false);
		if (other != null && other != this) {
			other.close();
		}
	}
	
	public void paintScreen(Canvas g) {
		TextRenderer font = pathField.getStyle().getFont();

		SkinPart ui = pathField.getStyle();

  		// Starts the path scroll when the text is at least as wide as the field less margins 1 and
  		// 3 and no animation is running. Otherwise, while the animation runs or the text fits, it
  		// advances one animate step per paint.
  		if (pathField.isScrollEnabled()) {
			if (!pathField.isAnimating() &&
				font.stringWidth(pathField.getText()) >= pathField.getWidth() - ui.getMargin(1) - ui.getMargin(3)) {
				pathField.startAnimation(0, true);
			} else
				pathField.animate();
		}
		super.paintScreen(g);
	}
	
	/**
	 * Rebuilds the command set. Off the event thread it reschedules itself through invokeLater
	 * and returns at once.
	 */
	public void updateButtons() {
		if (!App.getInstance().isDispatchThread()) {
			App.getInstance().invokeLater(new UpdateButtonsTask(this));
			return;
		}
		removeAllCommands();
		setBackCommand(null);
		setDefaultCommand(null);
		// In multi-select mode only mark and selection commands are offered. Options needs at
		// least one item, and paste needs a non-empty clipboard.
		if (getContent().isMultiSelect()) {
			addCommand(backButton);
			addCommand(helpButton);
			addCommand(deselectAllButton);
			addCommand(selectAllButton);

			addCommand(selectButton);

			if (getContent().getItemCount() > 0)
				addCommand(optionsButton);
		}
		else {
			setDefaultCommand(enterDirectoryButton);
			addCommand(dirUpButton);
			addCommand(helpButton);
			addCommand(disconnectButton);
			if (!Dispatcher.getInstance().isImportMode())
				addCommand(newConnectionButton);
			if (hasFilter()) {
				addCommand(filterOffButton);
			} else {
				addCommand(filterButton);
			}
			
			if (!Dispatcher.getInstance().isImportMode())
				addCommand(newDirectoryButton);
			if (getContent().getItemCount() > 0)
				addCommand(optionsButton);
			if (Application.getClipboard() != null &&
				Application.getClipboard().length > 0 &&
				!getContent().isMultiSelect())
				addCommand(pasteButton);
		}
	}

	/**
	 * selected must be non-null, because it is dereferenced at once; handle checks this first. In
	 * import mode a single selection gets only Enter, Import and Properties. Open needs a virtual
	 * file system outside import mode, plus a session callback or canOpenFiles.
	 */
	private ContextMenu createPopupMenu() {
		FileNode selected = (FileNode)getContent().getSelectedItem();
		boolean isDirectoryType = selected.isDirectoryLike();
		String title = "";

		ObjectList buttons = new ObjectList(10);

		if (getContent().isMultiSelect()) {
			TreeNode[] selection = getContent().getSelectedItems();
			title = selection.length + " selections";
			if (getContent().getItemCount() > 0) {
				buttons.add(propertiesButton);
				buttons.add(selectButton); // Select
				buttons.add(copyButton);
				buttons.add(cutButton);
				buttons.add(deleteButton);
			}
		}
		else {
			title = selected.getEntryName();
			if (getContent().getItemCount() > 0) {
				if (isDirectoryType) {
					buttons.add(enterDirectoryButton);
				} else {
					if (factory.isVirtual() && !Dispatcher.getInstance().isImportMode()) {
						if (getContext().getSessionCallback() != null || getContext().canOpenFiles()) {
							buttons.add(openButton);
						}
					}
					if (Dispatcher.getInstance().isImportMode())
						buttons.add(importButton);
				}
				buttons.add(propertiesButton);
			}
			if (getContent().getItemCount() > 0 && !Dispatcher.getInstance().isImportMode()) {
				buttons.add(selectButton); // Select
				buttons.add(copyButton);
				buttons.add(cutButton);
				buttons.add(deleteButton);
				buttons.add(renameButton);
			}
		}
		Button[] buttonArray = new Button[buttons.size()];
		buttons.toArray(buttonArray);

		ContextMenu menu = new ContextMenu(getContext(), title, buttonArray);
		menu.addActionListener(this);
		return menu;
	}

	public void setFilter(FileFilter filter) {
		this.filter = filter;
		reloadFiles();
		updateButtons();
	}

	/**
	 * Fills the list from files and applies the filter and icons. Off the event thread it
	 * reschedules itself through invokeLater.
	 */
	private final void reloadFiles() {
		// Runs only on the event thread; the current call is dropped after scheduling.
		if (!App.getInstance().isDispatchThread()) {
			App.getInstance().invokeLater(new ReloadWhenReady(this));
			return;
		}
		FileNode[] files;
		boolean[] matched = null;
		boolean[] unfiltered = null;
		int listed = 0;
		boolean filtering = true;
		if (filter == null)
			filtering = false;

		int length = this.files.length;
		if (!filtering) {
			for (int i = 0; i < length; i++) {
				if (this.files[i].isReadable() && this.files[i].isWritable())
					applyIcon(this.files[i], fileIcon, folderIcon);
				else
					applyIcon(this.files[i], fileIcon, folderIcon);
			}
			files = this.files;
		}
		else {
			// classify result 0 lists the entry with normal icons, 1 hides it, and 2 lists it with
			// the selected icons. Any other result neither counts nor lists it. Example: five
			// entries classified 0, 1, 2, 2, 1 list three and set the caption to title[3/5].
			matched = new boolean[length];
			unfiltered = new boolean[length];
			for (int i = 0; i < length; i++) {
				switch (filter.classify(this.files[i])) {
					case 0:
						matched[i] = false;
						unfiltered[i] = true;
						listed++;
						break;
					case 1:
						matched[i] = false;
						unfiltered[i] = false;
						break;
					case 2:
						matched[i] = true;
						unfiltered[i] = false;
						listed++;
						break;
				}
			}
	
			files = new FileNode[listed];
			int pos = 0;
			for (int i = 0; i < length; i++) {
				if (matched[i]) {
					files[pos] = this.files[i];
					if (this.files[i].isReadable() && this.files[i].isWritable())
						applyIcon(this.files[i], selectedFileIcon, selectedFolderIcon);
					else
						applyIcon(this.files[i], selectedFileIcon, selectedFolderIcon);
					pos++;
				} else if (unfiltered[i]) {
					files[pos] = this.files[i];
					if (this.files[i].isReadable() && this.files[i].isWritable())
						applyIcon(this.files[i], fileIcon, folderIcon);
					else
						applyIcon(this.files[i], fileIcon, folderIcon);
					pos++;
				}
			}
		}
	
		super.removeAllItems();

		for (int i = 0;  i < files.length;  i++)
			getContent().add(files[i]);

		if (filtering)
			setCaption(title + "[" + files.length + "/" + this.files.length + "]");
		else
			setCaption(title);
		refresh();
	}
	/**
	 * The icon is stored as the node's data. A link takes the folder icon only when its target
	 * exists and is a directory; anything else falls back to the file icon.
	 */
	private final void applyIcon(FileNode node, Object fileIcon, Object folderIcon) {
		if (node.isDirectory())
			node.setData(folderIcon);
		else if (node.isFile())
			node.setData(fileIcon);
		else if (node.isLink()) {
			if (node.getLinkTarget() != null)
				node.setData(node.getLinkTarget().isDirectory() ? folderIcon : fileIcon);
			else
				node.setData(fileIcon);
		} else {
			node.setData(fileIcon);
		}
	}

	public static void setSharedHandler(AuthDialog dialog) {
		sharedHandler = dialog;
	}

	/**
	 * lastActionTime is updated before the null-button check, so even an event without a button
	 * starts a new 100 ms window.
	 */
	public void handle(UiEvent event) {
		if (System.currentTimeMillis() - lastActionTime < 100)
			return;
		lastActionTime = System.currentTimeMillis();

		Button button = event.getComponent();
		FileNode selected = (FileNode)getContent().getSelectedItem();

		if (button == null)
			return;
		if (button == selectAllButton || button == deselectAllButton) {
			// Mark or unmark every item.
			int size = getContent().getItemCount();
			for (int i = 0; i < size; i++) {
				((TreeNode)getContent().getModel().get(i)).setMarked(button == selectAllButton);
			}
			return;
		}
		if (button == optionsButton) {
			if (selected != null) {
				createPopupMenu().show();
			}
			return;
		}
		if (button == disconnectButton) {
			Dispatcher.getInstance().execute(new DisconnectTask(getContext(), this));
		} else if (button == newConnectionButton) {
			new MainMenu(getContext()).show();
			
		} else if (button == backButton) {
			// Back only leaves multi-select mode; in single-select mode it does nothing here.
			if (getContent().isMultiSelect()) {
				getContent().setMultiSelectMode(false);
				updateButtons();
				finishLayout();
			}
		} else if (button == helpButton) {
			HelpDialog dialog = new HelpDialog(getContext(), this);
			dialog.setResourceMap(getContext().getResourceMap());
			dialog.show();
			// Dispatcher modes other than 0, 1 and 2 still show the dialog but load no page.
			switch (Dispatcher.getInstance().getMode()) {
				case 0:
					dialog.load("/dox/navigation.dox");
					break;
				case 1:
					dialog.load("/dox/importlicensefile.dox");
					break;
				case 2:
					dialog.load("/dox/importsshkeyfile.dox");
					break;
			}
		} else if (button == copyButton || button == cutButton) {
			boolean isCut = button == cutButton;
			TreeNode[] selection = getContent().getSelectedItems();
			FileNode[] files = new FileNode[selection.length];
			System.arraycopy(selection, 0, files, 0, files.length);
			if (files.length == 0)
				return;

			// The chooser lists Clipboard first, then the other connections that have a session.
			// After that comes an optional Send Email item, then the saved ConfigNode entries
			// sorted by name.
			AbstractPanel panel = new AbstractPanel(getContext(), -1);
			panel.setCaption("Choose target");
			RadioGroupPanel radioPanel = panel.getContent();
			
			Connection[] connections = Application.getConnections();
			radioPanel.add(new NamedItem("Clipboard", getContext().getClipboardImage()));
			int emailTarget = 0;
			for (int i = 0; i < connections.length; i++) {
				if (connections[i] != this) {
					AbstractFileSystem afs = connections[i].getSession();
					if (afs == null)
						continue;
					// Virtual connections whose current directory is "/", or not yet listed, are
					// not offered as targets.
					if (afs.isVirtual()) {
						// Assumes that a connection with a virtual session is a FileBrowserPanel;
						// any other type would throw ClassCastException here.
						FileBrowserPanel at = (FileBrowserPanel)connections[i];
						FileNode node;
						if ((node = at.getCurrentDirectory()) == null || node.toString().equals("/"))
							continue;
					}
					radioPanel.add(new NamedItem(connections[i].getName(), getContext().getFolderImage()));
				}
			}

			// Send Email is offered only with a tray, for a copy rather than a cut, of one type-1
			// file on a virtual file system. emailTarget takes the index the item will get, read
			// before adding it, and is -2 when the item is not offered.
			if (getContext().getTray() != null && !isCut && files.length == 1 && files[0].getType() == 1 &&
				files[0].getFileSystem().isVirtual()) {
				emailTarget = radioPanel.getItemCount();
				radioPanel.add(new NamedItem("Send Email", getContext().getEmailImage()));
			} else
				emailTarget = -2;

			String[] names = ConfigNode.listNames();
			ByteCodec.sort(names);
			ConfigNode[] configs = new ConfigNode[names.length];
			for (int i = 0; i < configs.length; i++)
				configs[i] = ConfigNode.find(names[i]);

			for (int i = 0; i < configs.length; i++) {
				configs[i].setIcon(getContext().getBookmarksImage());
				radioPanel.add(configs[i]);
			}

			panel.addCommand(backButton);
			panel.addCommand(helpButton);
			panel.addCommand(selectButton);

			panel.setDefaultCommand(selectButton);
			panel.addActionListener(new TargetChooserListener(this, radioPanel, files, isCut, emailTarget, panel));

			panel.show();

		} else if (button == deleteButton) {
			TreeNode[] selection = getContent().getSelectedItems();
			FileNode[] files = new FileNode[selection.length];
			System.arraycopy(selection, 0, files, 0, files.length);
			if (files.length == 0)
				return;
			Dispatcher.getInstance().execute(new DeleteTask(getContext(), this, files));
		} else if (button == selectButton) {
			// Outside multi-select mode the first Select switches mode, marks the selected item
			// and rebuilds the commands.
			if (getContent().isMultiSelect()) {
				if (selected != null)
					selected.setMarked(!selected.isMarked());
			} else {
				getContent().setMultiSelectMode(true);
				if (selected != null)
					selected.setMarked(!selected.isMarked());
				updateButtons();
				finishLayout();
			}
		} else if (button == newDirectoryButton) {
			Dispatcher.getInstance().execute(new NewDirectoryTask(getContext(), this));
		} else if (button == newConnectionButton) {
			new MainMenu(getContext()).show();
		} else if (button == filterButton) {
			new FilterListPanel(getContext(), this).show();
		} else if (button == filterOffButton) {
			setFilter(null);
		} else if (button == openButton) {
			if (selected != null && !selected.isDirectory()) {
				if (selected.getFileSystem().isVirtual()) {
					if (getContext().getSessionCallback() != null)
						Dispatcher.getInstance().execute(new OpenFileAction(getContext(), selected));
				}
			}
		} else if (button == propertiesButton) {
			if (selected != null)
				Dispatcher.getInstance().execute(new PropertiesTask(getContext(), this, selected));
		} else if (button == pasteButton) {
			if (Application.getClipboard() == null)
				return;
			FileNode[] files = Application.getClipboard();
			boolean isCut = Application.isClipboardCut();

			Dispatcher.getInstance().execute(new FileCopyTask(getContext(), files, getCurrentDirectory(),
				isCut));
		} else if (button == dirUpButton) {
			// A null directory means nothing has been listed yet, so there is no parent to go to.
			if (currentDirectory != null)
				Dispatcher.getInstance().execute(new EnterDirectoryTask(getContext(), this, currentDirectory, ".."));
		} else if (button == enterDirectoryButton) {
			if (selected == null)
				return;
			if (selected.isDirectoryLike())
				Dispatcher.getInstance().execute(new EnterDirectoryTask(getContext(), this, selected));
			else {
				long time = System.currentTimeMillis();

				// A second press within 600 ms opens the popup menu.
				if (time - lastEnterTime < 600) {
					if (! getContent().isMultiSelect() && selected != null)
						createPopupMenu().show();
					// Resetting to 0 makes a third press start a new pair. Presses at 1000 and
					// 1400 ms open the menu; a press at 1900 ms is only recorded.
					lastEnterTime = 0;
				} else
					lastEnterTime = time;
			}
		} else if (button == renameButton) {
			if (selected != null) {
				Dispatcher.getInstance().execute(new FileRenameAction(getContext(), this, selected));
			}
		} else if (button == importButton) {
			if (selected != null) {
				Dispatcher.getInstance().execute(new LicenseImportTask(getContext(), this, selected));
			}
		}
	}
	
	/**
	 * stop disconnects the file system and destroy reconnects it. Both then close the adapter,
	 * logging a CodedException2 as a warning instead of passing it on.
	 */
	public void stop() {
		factory.disconnect();
		shutdownFactory();
	}
	
	private void shutdownFactory() {
		try {
			Adapter adapter = getFactory().getFactory();
			if (adapter != null)
				adapter.close();
			if (logger.isDebugEnabled())
				logger.debug("shutdown: " + adapter);
		} catch (CodedException2 e) {
			if (logger.isWarnEnabled())
				logger.warn("problem shutting down factory.", e);
		}
	}
	public void destroy() {
		factory.reconnect();
		shutdownFactory();
	}

	/*
	 * Connection members under the names its callers use.
	 */
	public String getName() {
		return getTitle();
	}

	public AbstractFileSystem getSession() {
		return getFactory();
	}

	public void start() {
	}

	static FileNode currentDirectoryOf(FileBrowserPanel panel) {
		return panel.currentDirectory;
	}

	static void reloadFilesOf(FileBrowserPanel panel) {
		panel.reloadFiles();
	}

	static Button backButtonOf(FileBrowserPanel panel) {
		return panel.backButton;
	}

	static Button selectButtonOf(FileBrowserPanel panel) {
		return panel.selectButton;
	}

	static Button helpButtonOf(FileBrowserPanel panel) {
		return panel.helpButton;
	}
}
