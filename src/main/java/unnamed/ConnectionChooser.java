package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Lets the user pick which open connection to close, or all of them. The choice is handed to the
 * waiting DisconnectTask through its results array: the name, "All(n)", or null for Back.
 */
class ConnectionChooser extends AbstractPanel implements EventHandler {

    /**
     * Selecting a row hands its name to the task as it stands, so the "All(n)" row arrives as that
     * exact text.
     */
    private final DisconnectTask task;
    private final Button backButton;
    private final Button selectButton;

    ConnectionChooser(DisconnectTask task, SyncApplication app, Connection[] connections) {
        super(app, -1);
        this.task = task;
        setTitle("Disconnect");
        // Row 0 counts the connections: three connections give "All(3)" and four rows in all.
        getContent().add(new NamedItem("All(" + connections.length + ")", app.getFilesystemsImage()));
        for (int i = 0; i < connections.length; i++)
            getContent().add(new NamedItem(connections[i].getName(), app.getFolderImage()));
        backButton = new Button("Back", app.getBackImage());
        selectButton = new Button("Select");
        setBackCommand(backButton);
        setDefaultCommand(selectButton);
        addCommand(backButton);
        addCommand(selectButton);
        setListener(this);
    }

    public void handle(UiEvent event) {
        Object source = event.getComponent();
        String[] results = DisconnectTask.getResults(task);
        if (source == selectButton) {
            TreeNode node = (TreeNode) getContent().getSelectedItem();
            // With nothing selected the task gets no answer and keeps waiting.
            if (node == null)
                return;
            results[0] = node.getName();
        } else if (source == backButton) {
            results[0] = null;
        } else {
            // Other components neither answer nor wake the task.
            return;
        }
        // notify needs the lock of the array the task waits on.
        synchronized (results) {
            results.notify();
        }
    }
}
