/*
 * Shows a connection task's folder listing in the file browser, then applies the filter whose name
 * matches a selected name. The view, folder and files are read from the owner when the task is
 * built, not when it runs.
 */
package unnamed;

class SelectionTask
    implements Runnable
{
	private final String  selectedName;
	private final FileFilter[] entries;
	private final ConnectTask owner;
	// Captured now: the task may replace its folder and files with a local listing before this runs.
	private final Connection view;
	private final FileNode dir;
	private final FileNode[] files;

	SelectionTask(ConnectTask owner, String  selectedName, FileFilter[] entries)
	{
		this.owner = owner;
		this.view = ConnectTask.viewOf(owner);
		this.dir = ConnectTask.currentDirOf(owner);
		this.files = ConnectTask.filesOf(owner);
		this.selectedName = selectedName;
		this.entries = entries;
	}

	public void run()
	{
		((FileBrowserPanel)view).setDirectory(dir, files);

		// A null name or "NONE" leaves the filter unchanged; otherwise the first entry with a
		// matching name is applied and later duplicates are ignored.
		if (selectedName != null && !selectedName.equals("NONE"))
		{
			for (int i = 0; i < entries.length; i++)
			{
				if (entries[i].getName().equals(selectedName))
				{
					((FileBrowserPanel)view).setFilter(entries[i]);
					return;
				}
			}
		}
	}
}
