package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The application password: a changed password is asked at the next start until it is typed
 * right, and the encrypted stores open under it.
 */
public class PasswordTest {

    /** Waits for a password prompt other than the one given. */
    private static InputDialog waitForPrompt(InputDialog old) throws Exception {
        // Polls every 20 ms for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Component c = TestApp.active();
            // Skipping the old dialog keeps a prompt still on screen from being taken for the
            // retry.
            if (c instanceof InputDialog && c != old) {
                return (InputDialog) c;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no password prompt; active: " + TestApp.active());
    }

    @Test
    public void changedPasswordIsAskedAgainUntilRight() throws Exception {
        SyncApplication app = TestApp.start();
        // something in the encrypted bookmarks store, written under the old key
        app.getCacheStore().put("probe", "kept");
        // Flushed so the entry is on disk before the password changes.
        app.getCacheStore().flush();

        TestApp.run(new ChangePasswordTask(app, "secret"));

        SyncApplication second = TestApp.restart();
        // the empty password no longer opens the stores: the prompt comes up
        InputDialog prompt = waitForPrompt(null);
        prompt.setValue("wrong");
        TestApp.press(prompt, "Ok");

        // asked again
        InputDialog retry = waitForPrompt(prompt);
        retry.setValue("secret");
        TestApp.press(retry, "Ok");
        TestApp.waitForMenu();

        // the store written before the change opens with the new password's key
        RecordStore fresh = second.openStore("bookmarks", second.createCipher(AppContext.getKeyBytes()));
        fresh.start();
        assertEquals("kept", fresh.get("probe"));

        // back to the empty password for the other tests
        TestApp.run(new ChangePasswordTask(second, ""));
    }
}
