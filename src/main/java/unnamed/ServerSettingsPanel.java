/*
 * Builds a form for editing one server connection profile, with rows chosen by the profile's type,
 * its title flag and its path/root flags. The constructor adds rows in a fixed order.
 * validateInput, collectSettings and applySettings walk that same order with a shared int[] cursor
 * into the child list, so a row added or moved must be changed in all four places alike. The form
 * reads and writes and the checker flags are all handled under lock. Attaching starts a background
 * thread that posts a RefreshRunnable about once a second until detach. Invalid fields are marked
 * by chaining this panel's paint onto their painter.
 */
package unnamed;

import app.layout.group.CompositeLayout;

import app.layout.standard.BoxLayout;
import app.layout.standard.GridLayout;

import geometry.Rect;

import java.util.Hashtable;

/////////////////////////////////////////////////////////////////////////////////

public class ServerSettingsPanel extends PaintListener implements Runnable, Painter {
  private static final Logger log = Logger.getLogger(ServerSettingsPanel.class);

  /////////////////////////////////////////////////////////////////////////////////

  private static Hashtable profileCache = new Hashtable();

  /////////////////////////////////////////////////////////////////////////////////

  private final int             serverType;
  /**
   * Its type and its isNoPath/isNoRoot flags decide which rows exist; snapshots in profileCache
   * are keyed by its type.
   */
  private final ConfigNode      profile;
  private final boolean         showTitle;
  private SyncApplication       app;
  /**
   * Set by addTextField only for the row titled "Base Directory:"; it stays null when that row is
   * not built.
   */
  private TextFieldItem             baseDirComponent = null;
  /**
   * True while a checker thread is running; run() clears it on exit so the next attach starts a
   * new thread.
   */
  private boolean               checkerStarted = false;
  /**
   * Set by onDetach and checked by the checker after each wait; attach clears it.
   */
  private boolean               checkerStopped = false;
  /**
   * Guards the form passes and the checker flags, and is also the monitor the checker thread waits
   * on and onDetach notifies.
   */
  private Object                lock = new Object();
  /**
   * Ensures attach moves focus to the first field only the first time.
   */
  private boolean               initialized = false;


  /////////////////////////////////////////////////////////////////////////////////

  public ServerSettingsPanel(SyncApplication options, ConfigNode profile, boolean showTitle) {
    this.app = options;
    this.showTitle = showTitle;
    super.setLayout(new BoxLayout(2));
    setScrollableY(true); // the protocol dialog does not scroll, so the form scrolls itself

    // Read once; every later pass branches on this same value, so the row layout cannot change
    // after construction.
    serverType = profile.getType().byteValue();
    this.profile = profile;

    if (showTitle)
      addTextField("Title:", false, false);

    // Non-LOCAL types get host, optional port, user and password rows, in that order.
    if (serverType != ConfigNode.LOCAL)  {
      addTextField("Host:", false, false);
      // HTTP has no port row; the port is typed into the host text as host:port and split out by
      // parseHostPort.
      if (serverType != ConfigNode.HTTP)
        addTextField("Port:", true, false);

      addTextField("User:", false, false);
      addTextField("Pass:", false, true);
    }

    // The base directory row exists only when the profile has both a path and a root; the later
    // passes test the same two flags.
    if (!profile.isNoPath() && !profile.isNoRoot())
      addTextField("Base Directory:", false, false);

    // FTP is tested before the chain that includes isNoPath(), so a no-path FTP profile still gets
    // these rows, while no-path SMB, SFTP, SSH_KEY or HTTP profiles get none.
    if (serverType == ConfigNode.FTP) {
      addCheckBox("SSL/TLS");
      addCheckBox("CCC");
      addCheckBox("Compression");
      addChoiceField("List type:", new String[] { "AUTO", "MLSX", "WINDOWS", "UNIX" });
    } else if (serverType == ConfigNode.LOCAL       ||
               serverType == ConfigNode.NATIVE      ||
               serverType == ConfigNode.CLOUD ||
               serverType == ConfigNode.DISK        ||
               profile.isNoPath()                  ||
               serverType == ConfigNode.USB)
    {
      // None
    } else if (serverType == ConfigNode.SMB) {
      // Share and domain rows; validateInput requires only the share.
      addTextField("Share:", false, false);
      addTextField("Primary Domain:", false, false);
    } else if (serverType == ConfigNode.SFTP) {
      addCheckBox("Compression");
      // A null alias list is treated as empty, so the choice list always has "NONE" first; with
      // aliases a and b it becomes ["NONE", a, b].
      String[] aliases = AppContext.app.getKeyStore().listKeys();
      if (aliases == null)
        aliases = new String[0];
      String[] listItems = new String[aliases.length + 1];
      listItems[0] = "NONE";

      if (aliases.length > 0)
        System.arraycopy(aliases, 0, listItems, 1, aliases.length);

      addChoiceField("Private Key:", listItems);
    } else if (serverType == ConfigNode.SSH_KEY) {
      // Builds exactly the same rows as the SFTP branch, so both types are read and written the
      // same way.
      addCheckBox("Compression");
      String[] aliases = AppContext.app.getKeyStore().listKeys();
      if (aliases == null)
        aliases = new String[0];
      String[] listItems = new String[aliases.length + 1];
      listItems[0] = "NONE";

      if (aliases.length > 0)
        System.arraycopy(aliases, 0, listItems, 1, aliases.length);
      addChoiceField("Private Key:", listItems);
    } else if (serverType == ConfigNode.HTTP) {
      // The TLS box also decides the default HTTP port, 443 or 80, in parseHostPort.
      addCheckBox("SSL/TLS");
      addCheckBox("Compression");
    } else {
      // Throws before applySettings runs; the other passes throw the same way for an unknown type.
      throw new IllegalArgumentException("Unknown server type: " + serverType);
    }

    // The proxy row depends on the product name; each pass repeats this exact test to stay
    // aligned.
    if (serverType != ConfigNode.LOCAL &&
        AppContext.app.getProductName().equals("PaderSyncFM"))
    {
      ObjectList list = new ObjectList();
      // The profile's own NAME is left out, so a profile cannot be chosen as its own proxy; "NONE"
      // always comes first.
      String[] proxies = ConfigNode.listNames(4);
      list.add("NONE");
      for (int i = 0 ; i < proxies.length ; i++)
        if (!proxies[i].equals(profile.get(ConfigNode.NAME)))
          list.add(proxies[i]);

      String[] listItems = new String[list.size()];
      list.toArray(listItems);
      addChoiceField("Proxy/Gate:", listItems);
    }

    if (!profile.isNoPath() && !profile.isNoRoot() && showTitle) {
      // One entry per FileFilter name after "NONE"; this row exists only when the title row is
      // shown.
      FileFilter[] filters = FileFilter.getAll();
      String[] listItems = new String[filters.length + 1];
      listItems[0] = "NONE";
      for (int i = 0; i < filters.length; i++)
        listItems[i+1] = filters[i].getName();

      addChoiceField("Default filter:", listItems);
    }

    // The encoding choice lists names, but collectSettings stores the chosen entry's index.
    if (options.isFeatureOn() &&
        profile.getType().byteValue() == ConfigNode.SFTP)
    {
      addChoiceField("Encoding", options.getNames());
    }

    // Fills the new rows from the profile at once, so the form opens populated.
    applySettings(profile);
  }

  /////////////////////////////////////////////////////////////////////////////////

  public TextFieldItem getBaseDirComponent() {
    return baseDirComponent;
  }

  /////////////////////////////////////////////////////////////////////////////////

  private void addTextField(String title, boolean singleLine, boolean isPassword) {
    // Each text row is a two-cell panel holding the label and then the field, so
    // row.getComponent(1) is the field.
    PaintListener panel = new PaintListener(new GridLayout(2,1));
    TextLabel label = new TextLabel(title);
    label.getStyle().setRenderer(TextRenderer.getDefault());
    panel.add(label);
    panel.setBordered(false);
    panel.setOpaque(false);

    // The second child of each row panel; the read and write helpers fetch it with getComponent(1).
    TextFieldItem field = EditableField.create();

    field.setMinLines(1);
    field.setMaxLines(3);
    field.setEnabled(true);
    field.getStyle().setRenderer(TextRenderer.getDefault());

    // Matched by the title text, so changing this label string also stops getBaseDirComponent from
    // finding the field.
    if (title.equals("Base Directory:"))
      baseDirComponent = field;

    // singleLine is tested first, so a row passed both flags gets constraint 2 rather than the
    // password constraint.
    if (singleLine)
      field.setConstraint(2);
    else if (isPassword)
      field.setConstraint(65536);
    else
      field.setConstraint(0);

    panel.add(field);
    add(panel);
  }

  private void addChoiceField(String title, String[] items) {
    // Same two-cell shape as text rows, so readChoice and selectListItem find the combo at
    // getComponent(1).
    PaintListener panel = new PaintListener(new GridLayout(2,1));
    TextLabel label = new TextLabel(title);
    label.getStyle().setRenderer(TextRenderer.getDefault());
    panel.add(label);
    panel.setBordered(false);
    panel.setOpaque(false);

    ComboBoxWidget combo = new ComboBoxWidget();
    combo.getStyle().setRenderer(TextRenderer.getDefault());

    for (int i = 0; i < items.length; i++)
      combo.add(items[i]);

    panel.add(combo);
    add(panel);
  }

  private void addCheckBox(String title) {
    // Check boxes are added directly, not wrapped in a row panel, so readCheckState takes the
    // component at the cursor itself.
    CheckBoxWidget check =  new CheckBoxWidget(title);
    check.getStyle().setRenderer(TextRenderer.getDefault());
    add(check);
  }

  /**
   * Reads the text row at the cursor and moves the cursor on by one. It also hands the field back
   * through result[0] when given, so the caller can mark it.
   */
  private String readComponentText(int[] cursor, Bounds[] result) {
    TextFieldItem field = (TextFieldItem)((PaintListener)getComponent(cursor[0])).getComponent(1);
    cursor[0]++;
    if (result != null)
      result[0] = field;
    return field.getText();
  }

  /**
   * Moves the cursor past this row even though only the selection is returned.
   */
  private String readChoice(int[] cursor) {
    PaintListener panel = (PaintListener)getComponent(cursor[0]);
    cursor[0]++;
    ComboBoxWidget combo = (ComboBoxWidget)panel.getComponent(1);
    return (String)combo.getSelectedItem();
  }

  /**
   * Gives setRowCount the index of the first item equal to target. When nothing matches, the combo
   * is left as it is, but the cursor still advances.
   */
  private void selectListItem(int[] cursor, String target) {
    PaintListener panel = (PaintListener)getComponent(cursor[0]);
    cursor[0]++;
    ComboBoxWidget combo = (ComboBoxWidget)panel.getComponent(1);
    for (int i = 0; i < combo.getItemCount(); i++) {
      if (combo.getModel().get(i).equals(target)) {
        combo.setRowCount(i);
        break;
      }
    }
  }

  /**
   * Any component other than a check box or radio button means the cursor is out of step with the
   * layout, so it throws.
   */
  private boolean readCheckState(int[] cursor, Bounds[] result) {
    Bounds comp = getComponent(cursor[0]);
    cursor[0]++;
    if (result != null)
      result[0] = comp;
    if (comp instanceof CheckBoxWidget)
      return ((CheckBoxWidget)comp).isSelected();
    else if (comp instanceof RadioButton)
      return ((RadioButton)comp).isSelected();
    else
      throw new RuntimeException("unexpected component: " + comp.getClass().getName());
  }

  private void writeText(int[] cursor, String value) {
    TextFieldItem field = (TextFieldItem)((PaintListener)getComponent(cursor[0])).getComponent(1);
    cursor[0]++;
    field.setText(value);
  }

  private void writeCheckState(int[] cursor, boolean value) {
    Bounds comp = getComponent(cursor[0]);
    cursor[0]++;
    if (comp instanceof CheckBoxWidget)
      ((CheckBoxWidget)comp).setSelected(value);
    else if (comp instanceof RadioButton)
      ((RadioButton)comp).setSelected(value);
    else
      throw new RuntimeException("unexpected component: " + comp.getClass().getName());
  }

  /**
   * Walks every row in layout order and returns false if any checked field is bad. Unchecked rows
   * are still read so the cursor stays aligned. A bad field gets the red guard painter, and a good
   * one has it removed.
   */
  public boolean validateInput() {
    boolean retval;

    synchronized (lock) {
      // The host text and field are kept because the HTTP check needs the TLS box, which comes
      // after them.
      String host = "";
      Bounds hostComp = null;
      boolean valid = true;
      int[] cursor = new int[] { 0 };
      Bounds[] result = new Bounds[1];
      if (showTitle) {
        String title = readComponentText(cursor, result);
        // A title that is empty or literally "NONE" is rejected.
        if (title.length() == 0 || title.equals("NONE")) {
          valid = false;
          attachInputGuard(result[0]);
        } else {
          detachInputGuard(result[0]);
        }
        // Revalidates after the painter change so the mark appears or disappears.
        result[0].revalidate();
      }

      if (serverType != ConfigNode.LOCAL) {
        String hostInput = readComponentText(cursor, result);
        if (hostInput.length() == 0) {
          valid = false;
          attachInputGuard(result[0]);
        } else {
          host = hostInput;
          hostComp = result[0];
          detachInputGuard(result[0]);
        }
        result[0].revalidate();

        // Any string Integer.parseInt accepts passes, e.g. "8021" or "-5"; the range is not
        // checked here.
        if (serverType != ConfigNode.HTTP) {
          String port = readComponentText(cursor, result);
          if (port.length() == 0) {
            valid = false;
            attachInputGuard(result[0]);
          } else {
            try {
              Integer.parseInt(port);
              detachInputGuard(result[0]);
            } catch (NumberFormatException e) {
              valid = false;
              attachInputGuard(result[0]);
            }
          }
          result[0].revalidate();
        }

        String user = readComponentText(cursor, result);
        if (user.length() == 0) {
          // An empty user is only an error when the profile has a root.
          if (!profile.isNoRoot()) {
            valid = false;
            attachInputGuard(result[0]);
          }
        } else {
          detachInputGuard(result[0]);
        }
        result[0].revalidate();

        // The password is read only to advance the cursor; it is never checked.
        String pass = readComponentText(cursor, result);
      }

      if (!profile.isNoPath() &&
          !profile.isNoRoot())
      {
        String baseDir = readComponentText(cursor, result);
      }

      // These rows are read only to keep the cursor aligned; none are checked.
      if (serverType == ConfigNode.FTP) {
        readCheckState(cursor, result);
        readCheckState(cursor, result);
        readCheckState(cursor, result);
        readChoice(cursor);
      } else if (serverType == ConfigNode.LOCAL       ||
                 serverType == ConfigNode.NATIVE      ||
                 serverType == ConfigNode.CLOUD ||
                 serverType == ConfigNode.DISK        ||
                 profile.isNoPath()                  ||
                 serverType == ConfigNode.USB)
      {
        // None
      } else if (serverType == ConfigNode.SMB) {
        String shareName = readComponentText(cursor, result);
        if (shareName.length() == 0)  {
          valid = false;
          attachInputGuard(result[0]);
        } else {
          detachInputGuard(result[0]);
        }
        result[0].revalidate();
        String domain = readComponentText(cursor, result);
      } else if (serverType == ConfigNode.SFTP) {
        readCheckState(cursor, result);
        readChoice(cursor);
      } else if (serverType == ConfigNode.SSH_KEY) {
        readCheckState(cursor, result);
        readChoice(cursor);
      } else if (serverType == ConfigNode.HTTP) {
        boolean ssl = readCheckState(cursor, result);
        // An empty host never reaches here as an error: parseHostPort("") returns a default
        // result, so hostComp is only used after it was set. A port like "host:99999" gives null
        // and marks the host field.
        if (parseHostPort(host, ssl) == null) {
          valid = false;
          attachInputGuard(hostComp);
        }
        boolean compression = readCheckState(cursor, result);
      } else {
        throw new IllegalArgumentException("Unknown server type: " + serverType);
      }

      if (serverType != ConfigNode.LOCAL &&
          AppContext.app.getProductName().equals("PaderSyncFM"))
      {
        // This read and the next two only advance the cursor.
        String proxy = readChoice(cursor);
      }

      if (!profile.isNoPath() &&
          !profile.isNoRoot() &&
          showTitle)
      {
        String filter = readChoice(cursor);
      }

      if (app.isFeatureOn() &&
          profile.getType().byteValue() == ConfigNode.SFTP)
      {
        readChoice(cursor);
      }

      retval = valid;
    }
    return retval;
  }

  /**
   * Copies every row into node in layout order, taking the same branches as the constructor. Check
   * states are stored as "1" or "0".
   */
  public void collectSettings(ConfigNode node) {
    synchronized (lock) {
      int[] cursor = new int[] { 0 };
      String host = "";

      if (showTitle) {
        String title = readComponentText(cursor, null);
        node.set(ConfigNode.NAME, title);
      }

      if (serverType != ConfigNode.LOCAL) {
        String hostInput = readComponentText(cursor, null);
        String hostLower = hostInput.toLowerCase();
        if (hostLower.startsWith("ftp://"))
          hostInput = hostInput.substring("ftp://".length());
        else if (hostLower.startsWith("smb://"))
          hostInput = hostInput.substring("smb://".length());
        else if (hostLower.startsWith("http://"))
          hostInput = hostInput.substring("http://".length());
        else if (hostLower.startsWith("https://"))
          hostInput = hostInput.substring("https://".length());
        else if (hostLower.startsWith("sftp://"))
          hostInput = hostInput.substring("sftp://".length());

        // For HTTP this HOST value is replaced by applyHostParts when parsing succeeds.
        node.set(ConfigNode.HOST, hostInput);
        host = hostInput;

        if (serverType != ConfigNode.HTTP) {
          String port = readComponentText(cursor, null);
          node.set(ConfigNode.PORT, port);
        }

        String user = readComponentText(cursor, null);
        node.set(ConfigNode.USER, user);

        String pass = readComponentText(cursor, null);
        node.set(ConfigNode.PASSWORD, pass);
      }

      if (!node.isNoPath() &&
          !node.isNoRoot())
      {
        String baseDir = readComponentText(cursor, null);
        // An empty base directory is stored as "/".
        node.set(ConfigNode.BASE_DIR, baseDir.equals("") ? "/" : baseDir);
      }

      if (serverType == ConfigNode.FTP) {
        boolean ssl = readCheckState(cursor, null);
        node.set(ConfigNode.SSL, ssl ? "1" : "0");
        boolean ccc = readCheckState(cursor, null);
        node.set(ConfigNode.CCC, ccc ? "1" : "0");
        boolean compression = readCheckState(cursor, null);
        node.set(ConfigNode.FTP_COMPRESSION, compression ? "1" : "0");
        String listType = readChoice(cursor);
        node.set(ConfigNode.LIST_TYPE, listType);
      } else if (serverType == ConfigNode.LOCAL       ||
                 serverType == ConfigNode.NATIVE      ||
                 serverType == ConfigNode.CLOUD ||
                 serverType == ConfigNode.DISK        ||
                 profile.isNoPath()                  ||
                 serverType == ConfigNode.USB)
      {
        // None
      } else if (serverType == ConfigNode.SMB) {
        String shareName = readComponentText(cursor, null);
        node.set(ConfigNode.SHARE, shareName);
        String domain = readComponentText(cursor, null);
        node.set(ConfigNode.DOMAIN, domain);
      } else if (serverType == ConfigNode.SFTP) {
        boolean compression = readCheckState(cursor, null);
        node.set(ConfigNode.COMPRESSION, compression ? "1" : "0");
        String keyAlias = readChoice(cursor);
        node.set(ConfigNode.PRIVATE_KEY, keyAlias);
      } else if (serverType == ConfigNode.SSH_KEY) {
        boolean compression = readCheckState(cursor, null);
        node.set(ConfigNode.COMPRESSION, compression ? "1" : "0");
        String keyAlias = readChoice(cursor);
        node.set(ConfigNode.PRIVATE_KEY, keyAlias);
      } else if (serverType == ConfigNode.HTTP) {
        boolean ssl = readCheckState(cursor, null);
        node.set(ConfigNode.USE_TLS, ssl ? "1" : "0");

        // With TLS on, "Example.com:8443/dav" becomes host "example.com", port "8443" and path
        // "/dav". On a null result the stripped host text stays in HOST and PORT is not written.
        String[] hostPort = parseHostPort(host, ssl);
        if (hostPort != null)
          applyHostParts(node, hostPort);

        boolean compression = readCheckState(cursor, null);
        node.set(ConfigNode.HTTP_COMPRESSION, compression ? "1" : "0");
      } else {
        throw new IllegalArgumentException("Unknown server type: " + serverType);
      }

      if (serverType != ConfigNode.LOCAL &&
          AppContext.app.getProductName().equals("PaderSyncFM"))
      {
        String proxy = readChoice(cursor);
        node.set(ConfigNode.PROXY, proxy);
      }

      if (!node.isNoPath() &&
          !node.isNoRoot() &&
          showTitle)
      {
        String filter = readChoice(cursor);
        node.set(ConfigNode.DEFAULT_FILTER, filter);
      }

      // If the chosen name is not in getNames(), ENCODING is left unchanged.
      if (app.isFeatureOn() &&
          node.getType().byteValue() == ConfigNode.SFTP)
      {
        String name = readChoice(cursor);
        String[] names = app.getNames();
        for (int i = 0; i < names.length; i++) {
          if (names[i].equals(name)) {
            // Stores the index of the encoding in getNames(), not its name; applySettings
            // reads it back as an index, so that list's order must stay fixed.
            node.set(ConfigNode.ENCODING, i + "");
            break;
          }
        }
      }
    }
  }

  /**
   * Writes node into the rows in layout order, the reverse of collectSettings. Check boxes are set
   * when the stored value equals "1". Choices are matched by their text.
   */
  public void applySettings(ConfigNode node) {
    synchronized (lock) {
      int[] cursor = new int[] { 0 };

      if (showTitle)
        writeText(cursor, node.get(ConfigNode.NAME));

      if (serverType != ConfigNode.LOCAL) {
        if (serverType == ConfigNode.HTTP) {
          String host = node.get(ConfigNode.HOST);
          boolean ssl = node.get(ConfigNode.USE_TLS).equals("1");
          int port = Integer.parseInt(node.get(ConfigNode.PORT));

          // Rebuilds the text parseHostPort splits. A default port (443 with TLS, 80 without) is
          // left out, so port 8443 with TLS gives "example.com:8443".
          if (port != (ssl ? 443 : 80))
            host += ":" + port;

          // A suffix of just "/" has length 1 and is not appended.
          if (node.get(ConfigNode.PATH_SUFFIX).length() > 1)
            host += node.get(ConfigNode.PATH_SUFFIX);

          writeText(cursor, host);
        } else {
          writeText(cursor, node.get(ConfigNode.HOST));
        }

        // HTTP has no port row, as in the constructor.
        if (serverType != ConfigNode.HTTP)
          writeText(cursor, node.get(ConfigNode.PORT));

        writeText(cursor, node.get(ConfigNode.USER));
        writeText(cursor, node.get(ConfigNode.PASSWORD));
      }

      if (!node.isNoPath() &&
          !node.isNoRoot())
      {
        writeText(cursor, node.get(ConfigNode.BASE_DIR));
      }

      if (serverType == ConfigNode.FTP) {
        writeCheckState(cursor, node.get(ConfigNode.SSL).equals("1"));
        writeCheckState(cursor, node.get(ConfigNode.CCC).equals("1"));
        writeCheckState(cursor, node.get(ConfigNode.FTP_COMPRESSION).equals("1"));
        selectListItem(cursor, node.get(ConfigNode.LIST_TYPE));
      } else if (serverType == ConfigNode.LOCAL       ||
                 serverType == ConfigNode.NATIVE      ||
                 serverType == ConfigNode.CLOUD ||
                 serverType == ConfigNode.DISK        ||
                 profile.isNoPath()                  ||
                 serverType == ConfigNode.USB)
      {
        // None
      } else if (serverType == ConfigNode.SMB) {
        writeText(cursor, node.get(ConfigNode.SHARE));
        writeText(cursor, node.get(ConfigNode.DOMAIN));
      } else if (serverType == ConfigNode.SFTP) {
        writeCheckState(cursor, node.get(ConfigNode.COMPRESSION).equals("1"));
        selectListItem(cursor, node.get(ConfigNode.PRIVATE_KEY));
      } else if (serverType == ConfigNode.SSH_KEY) {
        writeCheckState(cursor, node.get(ConfigNode.COMPRESSION).equals("1"));
        selectListItem(cursor, node.get(ConfigNode.PRIVATE_KEY));
      } else if (serverType == ConfigNode.HTTP) {
        writeCheckState(cursor, node.get(ConfigNode.USE_TLS).equals("1"));
        writeCheckState(cursor, node.get(ConfigNode.HTTP_COMPRESSION).equals("1"));
      } else {
        throw new IllegalArgumentException("Unknown server type: " + serverType);
      }

      if (serverType != ConfigNode.LOCAL &&
          AppContext.app.getProductName().equals("PaderSyncFM"))
      {
        selectListItem(cursor, node.get(ConfigNode.PROXY));
      }

      if (!node.isNoPath() &&
          !node.isNoRoot() &&
          showTitle)
      {
        selectListItem(cursor, node.get(ConfigNode.DEFAULT_FILTER));
      }

      if (app.isFeatureOn() &&
          node.getType().byteValue() == ConfigNode.SFTP)
      {
        // ENCODING must hold a valid index into getNames(), as written by collectSettings.
        int id = Integer.parseInt(node.get(ConfigNode.ENCODING));
        selectListItem(cursor, app.getNames()[id]);
      }
    }
  }

  /**
   * One static entry per server type, shared by every panel; each store replaces the last one for
   * that type.
   */
  public void storeProfileSnapshot() {
    ConfigNode snapShot = new ConfigNode(profile.getType());
    collectSettings(snapShot);
    profileCache.put(profile.getType().byteValue() + "", snapShot);
  }

  /**
   * Does nothing when no snapshot exists yet for this type.
   */
  public void restoreProfileSnapshot() {
    ConfigNode profile = (ConfigNode)profileCache.get(this.profile.getType().byteValue() + "");
    if (profile != null)
      applySettings(profile);
  }

  public ConfigNode getProfile() {
    return profile;
  }

  public void attach() {
    synchronized (lock) {
      // Fetches the field of the first row panel.
      final Bounds comp = ((PaintListener)getComponent(0)).getComponent(1);

      if (!initialized) {
        initialized = true;
        Component owner = getScreen();
        if (owner != null)
          owner.setFocused(comp);
      }
      // Clearing the flag here keeps a still-running checker alive when a detach is quickly
      // followed by a re-attach.
      checkerStopped = false;

      if (!checkerStarted) {
        checkerStarted = true;
        checkerStopped = false;
        new Thread(this, "InputCheck").start();
      }
    }
    // Called outside the lock.
    super.attach();
  }

  public void onDetach() {
    synchronized (lock) {
      checkerStopped = true;
      // Wakes the checker so it exits without waiting out the rest of its second.
      lock.notify();
    }
    super.onDetach();
  }


  /**
   * Posts a RefreshRunnable, then waits up to 1000 ms or until notified, and exits once
   * checkerStopped is seen. An interrupt is treated like a timeout. The first refresh is posted
   * before the first wait.
   */
  public void run() {
    try {
      if (log.isEnabled())
        log.debug("started checker");
      while (true) {
        App.getInstance().invokeLater(new RefreshRunnable(this));

        synchronized (lock) {
          try {
            lock.wait(1000);
          } catch (Exception e) {
          }

          if (checkerStopped) {
            checkerStarted = false;
            return;
          }
        }
      }
    } finally {
      if (log.isEnabled())
        log.debug("finished checker");
    }
  }

  /**
   * Removes any earlier guard first so repeated calls never nest chains; the chain paints the
   * field's own painter and then this panel's bar.
   */
  private void attachInputGuard(Bounds comp) {
    detachInputGuard(comp);
    CompositeLayout chain = new CompositeLayout(new Painter[] { comp.getStyle().getPainter(), this });
    comp.getStyle().setPainter(chain);
  }

  /**
   * Unwraps only a chain of exactly two painters whose second is this panel, so other composite
   * painters are left alone.
   */
  private void detachInputGuard(Bounds comp) {
    Painter guard = comp.getStyle().getPainter();
    if (guard != null && guard instanceof CompositeLayout) {
      Painter[] values = ((CompositeLayout)guard).getChildren();
      if (values != null && values.length == 2 && values[1] == this)
        comp.getStyle().setPainter(values[0]);
    }
  }

  /**
   * Draws a red bar one 'X' wide at the right of rect, e.g. width 200 and char width 8 fill from x
   * 192; nothing is drawn if rect is not wider than the bar.
   */
  public void paint(Canvas g, Rect rect) {
    g.setColor(0xff4848);
    TextRenderer font = g.getPaint();
    int width = font.charWidth('X');
    int offset = rect.getSize().getWidth() - width;
    if (offset > 0)
      g.fillRect(offset, rect.getY(), width, rect.getSize().getHeight());
  }


  /////////////////////////////////////////////////////////////////////////////////

  private void applyHostParts(ConfigNode node, String[] hostParts) {
    // Expects the three-part array from parseHostPort: host, port, path.
    node.set(ConfigNode.HOST, hostParts[0]);
    node.set(ConfigNode.PORT, hostParts[1]);
    node.set(ConfigNode.PATH_SUFFIX, hostParts[2]);
  }

  private String[] parseHostPort(String hostPort, boolean ssl) {
    hostPort = hostPort.trim();

    if (hostPort.toLowerCase().startsWith("http://")) {
      if (hostPort.length() > 7)
        hostPort = hostPort.substring(7);
      else
        hostPort = "";
    }

    if (hostPort.toLowerCase().startsWith("https://") && hostPort.length() > 8) {
      if (hostPort.length() > 8)
        hostPort = hostPort.substring(8);
      else
        hostPort = "";
    }

    int slash;
    String path = "";
    String host = "";
    String port = "";

    int colon = hostPort.indexOf(':');

    // A colon at index 0 is not a port separator, so ":80" becomes the whole host.
    if (colon > 0)
      slash = hostPort.indexOf("/", colon);
    else
      slash = hostPort.indexOf("/");

    if (colon > 0) {
      int number;
      try {
        if (slash > 0)
          number = Integer.parseInt(hostPort.substring(colon+1, slash));
        else
          number = Integer.parseInt(hostPort.substring(colon+1));
      } catch (Exception e) {
        return null;
      }
      // Ports outside 1..65535, such as 0 or 70000, give null.
      if (number <= 0 || number > 0xffff)
        return null;
      port = number + "";

      // With no path after the port, "/" is used, e.g. "h:21" gives path "/".
      if (slash > 0)
        path = hostPort.substring(slash);
      else
        path = "/";

      host = hostPort.substring(0, colon);
    } else {
      port = ssl ? "443" : "80";

      if (slash > 0) {
        path = hostPort.substring(slash);
        host = hostPort.substring(0, slash);
      } else {
        path = "/";
        host = hostPort;
      }
    }

    if (path.length() == 0)
      path = "/";

    // Only the host is lowercased; "Srv:8080/Dav" gives ["srv", "8080", "/Dav"].
    return new String[] { host.toLowerCase(), port, path };
  }

}
