/*
 * Runnable that sets a MessagePanel's title label to a fixed message and then repaints the panel's
 * text area.
 */
package unnamed;

class StatusUpdater implements Runnable {
    private final String message;
    private final MessagePanel session;
    
    StatusUpdater(final MessagePanel session, final String message) {
        this.session = session;
        this.message = message;
    }
    
    @Override
    public void run() {
        MessagePanel.peekTitleLabel(this.session).setText(this.message);
        this.session.textArea.repaint();
    }
}
