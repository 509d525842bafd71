package unnamed;

class SelectionTask
    implements Runnable
{
	private final String  selectedName;
	private final FileFilter[] entries;
	private final ConnectionTask owner;

	SelectionTask(ConnectionTask owner, String  selectedName, FileFilter[] entries)
	{
		this.owner = owner;
		this.selectedName = selectedName;
		this.entries = entries;
	}

	/**
	 * Fills the browser first, then selects the entry matching the name; a null name or "NONE"
	 * skips selection.
	 */
	public void run()
	{
		((FileBrowserPanel)ConnectionTask.c(owner)).populate(ConnectionTask.a(owner), ConnectionTask.b(owner));

		if (selectedName != null && !selectedName.equals("NONE"))
		{
			for (int i = 0; i < entries.length; i++)
			{
				if (entries[i].getName().equals(selectedName))
				{
					((FileBrowserPanel)ConnectionTask.c(owner)).select(entries[i]);
					return;
				}
			}
		}
	}
}
