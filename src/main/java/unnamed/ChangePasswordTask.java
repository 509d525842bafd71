package unnamed;

/**
 * Changes the application password: the check block and the encrypted stores are written again
 * under the key of the new password.
 */
public class ChangePasswordTask extends AbstractTask {

    private String password;
    private String result;

    public ChangePasswordTask(SyncApplication app, String password) {
        super(app);
        this.password = password;
    }

    public void execute() throws CodedException2 {
        setStatus("Changing password ..");
        getApplication().changePassword(password);
        // The password is dropped once used, so the task does not keep it.
        password = null;
        // result stays null unless execute returns normally.
        result = "Password changed.";
    }

    public String getResult() {
        return result;
    }

    public boolean isCancellable() {
        return false;
    }
}
