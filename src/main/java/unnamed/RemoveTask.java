package unnamed;

/**
 * Removes a bookmark from the address book after the user confirms, then reloads the screen and
 * shows it again.
 */
public class RemoveTask extends AbstractTask {

    private final ConfigNode node;
    private final AuthDialog panel;
    private final Configurable screen;
    private String result;

    public RemoveTask(SyncApplication app, ConfigNode node, AuthDialog panel, Configurable screen) {
        super(app);
        this.node = node;
        this.panel = panel;
        this.screen = screen;
    }

    public void execute() throws CodedException2 {
        // The name is read once, so the prompt and the removal use the same name.
        String name = node.get(ConfigNode.NAME);
        String answer = askChoice("Confirm", Messages.getMessage(138) + name + " ?", new String[] { "Ok", "Cancel" }, -1);
        if (!"Ok".equals(answer)) {
            result = "Bookmark not removed.";
            return;
        }
        // Removal goes by name; the screen is reloaded only after a confirmed removal, never on
        // cancel.
        ConfigNode.remove(name);
        result = "Bookmark removed.";
        if (screen != null)
            screen.reload();
    }

    public String getResult() {
        return result;
    }

    /**
     * The panel is returned whether or not the user confirmed.
     */
    public AuthDialog createResult() {
        return panel;
    }
}
