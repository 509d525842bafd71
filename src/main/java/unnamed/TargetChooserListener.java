package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * Handles the "Choose target" list of a copy or cut: the first item puts the files on the
 * clipboard, an open connection receives them in its current directory, a bookmark through its
 * own connection, and the e-mail item sends the single file.
 */
class TargetChooserListener implements EventHandler {

    private final FileBrowserPanel browser;
    private final RadioGroupPanel list;
    private final FileNode[] files;
    private final boolean isCut;
    private final int emailIndex;
    private final AbstractPanel panel;

    TargetChooserListener(FileBrowserPanel browser, RadioGroupPanel list, FileNode[] files, boolean isCut,
        int emailIndex, AbstractPanel panel) {
        this.browser = browser;
        this.list = list;
        this.files = files;
        this.isCut = isCut;
        this.emailIndex = emailIndex;
        this.panel = panel;
    }

    public void handle(UiEvent event) {
        Object source = event.getComponent();
        if (source == null)
            return;
        SyncApplication app = browser.getContext();
        if (source == FileBrowserPanel.backButtonOf(browser)) {
            browser.show();
        } else if (source == FileBrowserPanel.helpButtonOf(browser)) {
            HelpDialog help = new HelpDialog(app, panel);
            help.show();
            help.load("/dox/copy.dox");
        } else if (source == FileBrowserPanel.selectButtonOf(browser)) {
            int index = list.getSelectedIndex();
            Object item = list.getSelectedItem();
            // With nothing selected nothing happens, and the chooser stays on screen.
            if (index < 0 || item == null)
                return;
            // The browser is shown again before any transfer starts.
            browser.show();
            // Index 0 is the clipboard entry; isCut is stored with the files and the source
            // browser.
            if (index == 0) {
                Application.setClipboard(files);
                Application.setClipboardCut(isCut);
                Application.setClipboardSource(browser);
                browser.updateButtons();
            } else if (index == emailIndex) {
                Dispatcher.getInstance().execute(new SendFilesTask(app, files));
            } else if (item instanceof ConfigNode) {
                Dispatcher.getInstance().execute(new CopyOperation(app, files, (ConfigNode) item, isCut));
            } else {
                // Other items are matched by name to an open browser other than this one. The
                // first match receives the files in its current directory; no match does nothing.
                String name = ((TreeNode) item).getName();
                Connection[] connections = Application.getConnections();
                for (int i = 0; i < connections.length; i++) {
                    if (connections[i] != browser && connections[i] instanceof FileBrowserPanel
                        && connections[i].getName().equals(name)) {
                        FileNode target = ((FileBrowserPanel) connections[i]).getCurrentDirectory();
                        Dispatcher.getInstance().execute(new FileCopyTask(app, files, target, isCut));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Hands the files to the device's mail application.
     */
    static class SendFilesTask extends AbstractTask {
        private final FileNode[] files;

        SendFilesTask(SyncApplication app, FileNode[] files) {
            super(app);
            this.files = files;
        }

        public void execute() throws CodedException2 {
            getApplication().getTray().sendFiles(files, this);
        }
    }
}
