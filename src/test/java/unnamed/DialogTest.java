package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * The modal panels: a message waits for its Ok button, an input dialog takes its text from the
 * native editor.
 */
public class DialogTest extends CoreFixture {

    /** SyncApplication.showMessageAndWait (a fatal error's message) returns only after Ok. */
    @Test
    public void messageBlocksUntilOk() throws Exception {
        // The call blocks until Ok is pressed, so it runs on its own thread while the test thread
        // finds the panel and presses the button.
        Thread shower = new Thread() {
            public void run() {
                AppContext.app.showMessageAndWait("Hello");
            }
        };
        shower.start();
        MessagePanel panel = (MessagePanel) TestApp.waitFor(MessagePanel.class);
        assertEquals("Hello", BrowseDriver.text(panel));
        // This only waits; if the thread is still alive after 300 ms, the call is still blocked.
        shower.join(300);
        assertTrue("returned before Ok", shower.isAlive());
        TestApp.press(panel, "Ok");
        shower.join(3000);
        assertFalse("still waiting after Ok", shower.isAlive());
    }

    @Test
    public void inputDialogTakesTypedText() throws Exception {
        InputDialog dialog = new InputDialog(AppContext.app, "Login", "Password:", true);
        dialog.addItem(new Button("Ok"));
        WidgetFixture.show(dialog);
        // the focus starts on the button; the field is above it
        WidgetFixture.key(WidgetFixture.UP);
        // Fire opens the native editor, so the test waits for the TextBox itself.
        WidgetFixture.keyNoWait(WidgetFixture.FIRE);
        TextBox box = WidgetFixture.waitForTextBox();
        // The dialog's true flag must give the field the PASSWORD constraint.
        assertEquals(TextField.PASSWORD, box.getConstraints() & TextField.PASSWORD);
        WidgetFixture.save(box, "secret word");
        assertEquals("secret word", dialog.getValue());

        // A second edit saved empty must clear the earlier value, not keep it.
        WidgetFixture.keyNoWait(WidgetFixture.FIRE);
        WidgetFixture.save(WidgetFixture.waitForTextBox(), "");
        assertEquals("", dialog.getValue());
    }
}
