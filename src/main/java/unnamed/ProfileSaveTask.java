package unnamed;

/**
 * Saves a connection profile in the address book. An edited profile that got a new name is
 * stored under the new name and its old entry removed; an existing other entry of that name is
 * only overwritten after the user confirms. The owning screen is reloaded and shown afterwards.
 */
public class ProfileSaveTask extends AbstractTask {

    private final ConfigNode node;
    private final String oldName;
    private final Configurable screen;
    private String result;
    private boolean saved = false;

    public ProfileSaveTask(SyncApplication app, ConfigNode node, String oldName, Configurable screen) {
        super(app);
        this.node = node;
        this.oldName = oldName;
        this.screen = screen;
    }

    public void execute() throws CodedException2 {
        String name = node.get(ConfigNode.NAME);
        // A null or blank name is refused with code 52 before anything is stored.
        if (name == null || name.trim().length() == 0)
            throw new CodedException2(52, " Title");
        // Confirmation is asked only when the name is new or changed and another entry already has
        // it; saving again under the same name overwrites without asking.
        if ((oldName == null || !oldName.equals(name)) && ConfigNode.find(name) != null) {
            String answer = askChoice("Confirm", "Bookmark '" + name + "' already exists.  Overwrite?",
                new String[] { "Ok", "Cancel" }, -1);
            if (!"Ok".equals(answer)) {
                result = "Bookmark not saved.";
                return;
            }
        }
        // Saved before the old entry is removed, so if the save throws, the old entry is still
        // there.
        ConfigNode.save(node);
        // A null or empty old name means a new profile, with no old entry to remove.
        if (oldName != null && oldName.length() > 0 && !oldName.equals(name))
            ConfigNode.remove(oldName);
        result = "Bookmark saved.";
        saved = true;
        if (screen != null)
            screen.reload();
    }

    public String getResult() {
        return result;
    }

    /**
     * A saved profile returns to the list it belongs to.
     */
    public AuthDialog createResult() {
        // Null when nothing was saved or the screen is not an AuthDialog.
        return saved && screen instanceof AuthDialog ? (AuthDialog) screen : null;
    }
}
