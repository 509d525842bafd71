package unnamed;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import app.screen.GameController;

/**
 * Test helper: starts the toolkit (App and its event thread) on the headless device once, sends
 * keys through the App as the device does, and works the native text box.
 */
final class WidgetFixture {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int FIRE = -5;

    private WidgetFixture() {
    }

    static void start() throws Exception {
        Emulator.start();
        // The toolkit is set up once per JVM, on a MIDlet whose lifecycle methods do nothing.
        if (App.getInstance() == null) {
            App.init(new MIDlet() {
                protected void startApp() {
                }

                protected void pauseApp() {
                }

                protected void destroyApp(boolean unconditional) {
                }
            });
        }
    }

    /** Runs the job on the event thread and waits for it. */
    static void onUi(final Runnable job) throws Exception {
        // One-element arrays, so the job run on the event thread can hand back its result.
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        App.getInstance().invokeLater(new Runnable() {
            public void run() {
                try {
                    job.run();
                } catch (Throwable t) {
                    // Caught here and thrown again on the calling thread.
                    failure[0] = t;
                }
                // Set even when the job failed, so the caller stops waiting.
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (!done[0] && System.currentTimeMillis() < end) {
                // The wait is timed and the flag rechecked, so a missed notify costs at most 50
                // ms. The whole wait is bounded at 5 s.
                done.wait(50);
            }
        }
        if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
        // After 5 s the job may still be queued and run later.
        if (!done[0]) {
            throw new IllegalStateException("event thread busy");
        }
    }

    /** A screen holding only the widget. */
    static Component screenWith(Bounds widget) {
        Component screen = new Component("Test");
        screen.add("Center", widget);
        return screen;
    }

    /** Shows the screen and waits until it is laid out. */
    static void show(final Component screen) throws Exception {
        onUi(new Runnable() {
            public void run() {
                screen.show();
            }
        });
    }

    /** A key press and release, handled before this returns. */
    static void key(int keyCode) throws Exception {
        App.getInstance().keyPressed(keyCode);
        App.getInstance().keyReleased(keyCode);
        // An empty job queued behind the key events; once it has run, the keys have been handled.
        onUi(new Runnable() {
            public void run() {
            }
        });
    }

    /** A key press and release whose handling may block the event thread (native editor). */
    static void keyNoWait(int keyCode) {
        // No wait here: while the native editor blocks the event thread, onUi would fail after 5
        // s.
        App.getInstance().keyPressed(keyCode);
        App.getInstance().keyReleased(keyCode);
    }

    static GameController controller() {
        return (GameController) App.getInstance().getGraphics();
    }

    /** Waits for the native text box the toolkit opened. */
    static TextBox waitForTextBox() throws Exception {
        // A private static method, reached by reflection. It gives null until the box is open.
        Method m = GameController.class.getDeclaredMethod("getTextBox", new Class[] {GameController.class});
        m.setAccessible(true);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            TextBox box = (TextBox) m.invoke(null, new Object[] {controller()});
            if (box != null) {
                return box;
            }
            Thread.sleep(20);
        }
        throw new IllegalStateException("no text box");
    }

    /** Types the text into the box and presses its save command, as the user does. */
    static void save(TextBox box, String text) throws Exception {
        box.setString(text);
        Method save = GameController.class.getDeclaredMethod("getSaveCommand", new Class[0]);
        save.setAccessible(true);
        Command cmd = (Command) save.invoke(null, new Object[0]);
        Method getListener = Displayable.class.getDeclaredMethod("getCommandListener", new Class[0]);
        getListener.setAccessible(true);
        CommandListener l = (CommandListener) getListener.invoke(box, new Object[0]);
        // The box's listener is called on the test thread, as the device would call it.
        l.commandAction(cmd, box);
        // the event thread leaves the editor and goes on
        onUi(new Runnable() {
            public void run() {
            }
        });
    }
}
