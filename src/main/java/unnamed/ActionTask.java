/*
 * Runs one of three key-store or certificate actions, chosen by an integer code, on the entry
 * selected in a panel, and then reloads that panel. The target is cast both to Configurable and to
 * AbstractPanel, so it must be both. A string returned by the key store is kept for getResult.
 */
package unnamed;

public class ActionTask extends AbstractTask
{
    /**
     * 0 removes a host key by the selected index, 1 deletes a key named by the selected item's
     * text, and 2 removes a certificate after confirmation; any other value does nothing.
     */
    private int actionType;
    /**
     * Set only by codes 0 and 1 when something is selected; code 2 leaves it null.
     */
    private String result = null;
    private Object target;

    public ActionTask(SyncApplication app, int actionType, Object target)
    {
        super(app);
        this.actionType = actionType;
        this.target = target;
    }

    public String getResult()
    {
        return result;
    }

    public void execute() throws CodedException2
    {
        Configurable window = null;

        switch (actionType)
        {
            case 0:
                window = (Configurable)target;
                // A negative index means nothing is selected, so only the reload runs.
                if (((AbstractPanel)window).getContent().getSelectedIndex() >= 0)
                {
                    result = AppContext.app.getKeyStore().removeHostKey(
                            ((AbstractPanel)window).getContent().getSelectedIndex(), this);
                }
                window.reload();
                break;

            case 1:
                window = (Configurable)target;

                if (((AbstractPanel)window).getContent().getSelectedIndex() >= 0)
                {
                    result = AppContext.app.getKeyStore().deleteKey(
                            ((AbstractPanel)window).getContent().getSelectedItem().toString(), this);
                }
                window.reload();
                break;

            case 2:
                window = (Configurable)target;

                if (((AbstractPanel)window).getContent().getSelectedIndex() >= 0)
                {
                    String entry = ((AbstractPanel)window).getContent().getSelectedItem().toString();
                    String answer = askChoice(Messages.getMessage(18),
                            Messages.getMessage(138) + entry,
                            new String[] {"Ok", "Cancel"}, -1);

                    // The chosen label must equal "Ok" exactly; otherwise the break skips
                    // window.reload(), so the list stays as it is.
                    if (answer.equals("Ok"))
                        BaseChannel.removeCertificate(entry);
                    else
                    {
                        result = null;
                        break;
                    }
                }
                window.reload();
                break;

            default:
                break;
        }
    }

    public void release()
    {

    }

    public AbstractFileSystem[] getFileSystems()
    {
        return null;
    }
}
