package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The modal panels: a message waits for its Ok button, an input dialog takes its text from the
 * native editor.
 */
public class DialogTest {

    @Before
    public void setUp() throws Exception {
        CoreFixture.start();
        CoreFixture.freshSettings();
        WidgetFixture.start();
    }

    /** The way SyncApplication.showMessage2 shows a message: it returns only after Ok. */
    @Test
    public void messageBlocksUntilOk() throws Exception {
        final SyncApplication app = AppContext.app;
        final MessagePanel panel = new MessagePanel(app);
        panel.setTitle("Hello");
        Button ok = new Button("Ok", app.getOkImage());
        ok.setDefault(true);
        ok.setClosing(true);
        panel.addItem(ok);
        final boolean[] finished = new boolean[] {false};
        panel.setListener(new CompletionListener(app, finished));
        final boolean[] returned = new boolean[] {false};
        Thread waiter = new Thread() {
            public void run() {
                synchronized (finished) {
                    if (!finished[0]) {
                        try {
                            finished.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                returned[0] = true;
            }
        };
        waiter.start();
        WidgetFixture.show(panel);
        WidgetFixture.key(WidgetFixture.DOWN);
        waiter.join(300);
        assertFalse("returned before Ok", returned[0]);
        WidgetFixture.key(WidgetFixture.FIRE);
        waiter.join(3000);
        assertTrue("still waiting after Ok", returned[0]);
    }

    @Test
    public void inputDialogTakesTypedText() throws Exception {
        InputDialog dialog = new InputDialog(AppContext.app, "Login", "Password:", true);
        dialog.addItem(new Button("Ok"));
        WidgetFixture.show(dialog);
        // the focus starts on the button; the field is above it
        WidgetFixture.key(WidgetFixture.UP);
        WidgetFixture.keyNoWait(WidgetFixture.FIRE);
        TextBox box = WidgetFixture.waitForTextBox();
        assertEquals(TextField.PASSWORD, box.getConstraints() & TextField.PASSWORD);
        WidgetFixture.save(box, "secret word");
        assertEquals("secret word", dialog.getValue());

        WidgetFixture.keyNoWait(WidgetFixture.FIRE);
        WidgetFixture.save(WidgetFixture.waitForTextBox(), "");
        assertEquals("", dialog.getValue());
    }
}
