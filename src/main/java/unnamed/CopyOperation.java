/*
 * Copies or moves a set of source nodes to a target file system built from a configuration node.
 * execute connects the target, asks the user to confirm (and again for a move), refuses the root
 * of a virtual target, copies each source through FileCopier, then deletes the sources for a move
 * and stores a completion message for getResult. sourceFs and targetFs are only set inside
 * execute, so getFileSystems and cancel can see null before it runs.
 */
package unnamed;

public class CopyOperation extends AbstractTask {

  private static final Logger log = Logger.getLogger(CopyOperation.class);
  private FileNode[] sources;
  private ConfigNode targetProtocol;
  private FileNode target;
  private final boolean move;

  private AbstractFileSystem sourceFs;
  private AbstractFileSystem targetFs;
  // completion message
  private String result = null;

  public CopyOperation(SyncApplication app, FileNode[] sources, ConfigNode targetProtocol, boolean move) {
    super(app);
    this.sources = sources;
    this.targetProtocol = targetProtocol;
    this.move = move;
  }

  /**
   * Stops with a coded exception when the app is not valid, when sources are null or empty, when
   * the user picks anything but "Ok", or when the target is a virtual root. The root check runs
   * only after connecting and prompting.
   */
  public void execute() throws CodedException2 {
    if (!AppContext.app.isValid()) {
      throw new CodedException2(327);
    }
    if (sources == null || sources.length == 0) {
      throw new CodedException2(76, "Null input!");
    }
    // BEGIN OPERATION
    sourceFs = sources[0].getFileSystem();
    // sourceFs comes from the first source only, but attributes and deletion below go through each
    // source's own file system.
    targetFs = AppContext.app.buildHandle(targetProtocol);
    setStatus("Connecting target ..");
    target = targetFs.connect(this);
    // The wording follows the count, e.g. 3 sources gives "Copy 3 selections to '...'". A virtual
    // target is called "this device", any other is named by its server's name.
    String answer = super.askChoice("Confirm", "Copy " + sources.length + (sources.length == 1 ? " selection to '" : " selections to '") + target.toString() + (targetFs.isVirtual() ? "' on this device" : "' on " + targetFs.getServer().get(ConfigNode.SERVER_NAME)) + " ?", new String[]{"Ok", "Cancel"}, -1);
    if (!answer.equals("Ok")) {
      throw new CodedException2(26);
    }

    if (move) {
      if (log.isDebugEnabled()) {
        log.debug("move!");
      }
      answer = super.askChoice("Confirm", "This will remove all the source files once the copy process is complete.  You want to continue?", new String[]{"Ok", "Cancel"}, -1);
      if (!answer.equals("Ok")) {
        throw new CodedException2(26);
      }
    }

    if (targetFs.isVirtual() && target.toString().equals("/")) {
      throw new CodedException2(83, "Cannot write in file system root.");
    }

    // For a move, the source browser is flagged for refresh before copying starts. The cast throws
    // if that browser is not a FileBrowserPanel.
    if (move) {
      FileBrowserPanel fbp = (FileBrowserPanel) Application.getBrowser(sourceFs);
      fbp.setRefreshPending(true);
    }

    for (int i = 0; i < sources.length; i++) {
      if (log.isDebugEnabled()) {
        log.debug("source " + sources[i].toString());
      }
      // Each source's attributes are read through its own file system just before it is copied.
      sources[i].getFileSystem().getAttributes(sources[i], this);
      FileCopier.copy(sources[i], target, true, this);
    }

    // delete if move op
    if (move) {
      // Deletion begins only after every copy returned, so an exception while copying leaves all
      // sources in place.
      for (int i = 0; i < sources.length; i++) {
        sources[i].getFileSystem().delete(sources[i], this);
      }
    }

    // result stays null whenever execute throws.
    result = move ? "Moving complete." : "Copying complete.";
  }

  public String getResult() {
    return result;
  }

  /**
   * Any Throwable from disconnect is caught, and a reconnect of the target is tried in its place.
   */
  public void cancel() {
    try {
      if (targetFs != null)
        targetFs.disconnect();
    } catch (Throwable t) {
      if (targetFs != null)
        targetFs.reconnect();
    }
  }

  public AbstractFileSystem[] getFileSystems() {
    return new AbstractFileSystem[]{sourceFs, targetFs};
  }
}
