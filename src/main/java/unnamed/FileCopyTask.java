/*
 * Copies or moves a set of file nodes into a target folder as a task. execute checks that the
 * application is valid, asks for confirmation (a second time for a move), refuses the root of a
 * virtual file system, flags the affected browsers for refresh, then copies each source and, for a
 * move, deletes the sources afterwards. On success it clears the clipboard and stores a message
 * that getResult returns. Refusals and cancellations surface as CodedException2 codes.
 */
package unnamed;

public class FileCopyTask extends AbstractTask
{
  private FileNode[] sources;

  private FileNode target;

  private AbstractFileSystem sourceFolder;

  private AbstractFileSystem targetFolder;

  private boolean move;

  private String result;

  
  public FileCopyTask(SyncApplication i18nApp, FileNode[] sources, FileNode target, boolean move) 
  {
    super(i18nApp);
    this.sources = sources;
    this.target = target;
    this.move = move;
    // Taken from the first source alone, so an empty sources array fails here with an index
    // exception.
    this.sourceFolder = sources[0].getFileSystem();
    this.targetFolder = target.getFileSystem();
  }

  public void execute() throws CodedException2
  {
    if (!AppContext.app.isValid()) {
      throw new CodedException2(327);
    }
    
    // Confirm
    //
    boolean virtual = targetFolder.isVirtual();
    // With three sources and target "/docs" on a non-virtual file system this reads "Copy 3
    // selections to '/docs' on " followed by the server's address.
    String msg = "Copy " + sources.length + (sources.length == 1? " selection to '" : " selections to '") + target.toString()
    + (virtual ? "' on this device":"' on " + targetFolder.getServer().get(ConfigNode.ADDRESS));
    // This local result shadows the field, which is only set at the very end.
    String result = super.askChoice("Confirm", msg+" ?", 
        new String[] {
          "Ok", "Cancel"
        }, -1);
    // Any answer other than Ok throws code 26 before any file is touched.
    if (!result.equals("Ok")) {
      throw new CodedException2(26);
    }
    
    // Confirm
    //
    if (move) {
      if (log.isDebugEnabled()) log.debug("move!");
      result = super.askChoice(
          "Confirm", 
          "This will remove all the source files once the copy process is complete.  You want to continue?", 
          new String[] {
            "Ok", "Cancel"
          }, -1);
      if (!result.equals("Ok")) {
        throw new CodedException2(26);
      }
    }
    
    // Check that the file system root was not selected as target
    //
    if (target.getFileSystem().isVirtual() && target.toString().equals("/")) {
      throw new CodedException2(83,"Cannot write in file system root.");
    }
    
    // Mark the affected browsers for refresh
    //
    ((FileBrowserPanel) Application.getBrowser(targetFolder)).setRefreshPending(true);
    if (move) {
      ((FileBrowserPanel) Application.getBrowser(sourceFolder)).setRefreshPending(true);
    }
    
    // Copy all the selected files and directories over
    //
    for (int i = 0; i < sources.length; i++) {
      if (log.isDebugEnabled()) log.debug("source "+sources[i].toString());
      // Each source's attributes are fetched, with this task passed along, before it is copied.
      sources[i].getFileSystem().getAttributes(sources[i], this);
      FileCopier.copy(sources[i], target, true, this);
    }
    
    // Sources are handed to delete only after every copy has succeeded; a failure in the copy
    // loop throws before this point.
    if (move) {
      for (int i = 0; i < sources.length; i++) {
        sources[i].getFileSystem().delete(sources[i], this);
      }
    }
    
    // Reached only when nothing above threw, so a failed copy leaves the clipboard as it was.
    Application.setClipboard(null);
    Application.setClipboardCut(false);
    Application.setClipboardSource(null);
    this.result = move ? "Moving complete." : "Copying complete.";
  }

  public String getResult() {
    return result;
  }
  
  public void reset() {
    
  }

  public AbstractFileSystem[] getFileSystems() {
    return new AbstractFileSystem[] {
        sourceFolder, targetFolder
    };
  }
  
  private static final Logger log = Logger.getLogger(FileCopyTask.class);
}
