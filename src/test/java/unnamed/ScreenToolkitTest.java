package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import app.layout.standard.BoxLayout;
import app.layout.standard.FlowLayout;
import app.layout.standard.GridLayout;
import app.screen.GameController;
import event.EventHandler;
import event.UiEvent;
import geometry.Dimension;

/**
 * The toolkit core on the headless device: a screen lays out and paints its widgets through
 * Canvas and the MIDP backend, and device keys reach the focused widget and the commands.
 */
public class ScreenToolkitTest {

    /**
     * A MIDlet whose lifecycle methods do nothing; it only gives App.init a MIDlet to hold.
     */
    static class TestMidlet extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /** A plain widget that records the keys it gets. */
    static class KeyWidget extends Bounds {
        /**
         * Each key is stored as its game action plus a space, so "8 " is one FIRE (Canvas.FIRE is
         * 8) and "" means no key arrived.
         */
        final StringBuffer keys = new StringBuffer();

        KeyWidget() {
            // Without focus the widget would neither be reached by DOWN nor get FIRE.
            setFocusable(true);
            setPreferredSize(new Dimension(30, 10));
        }

        public void keyPressed(int keyCode) {
            // Stores the game action, not the raw code, so the assertions hold whatever codes the
            // device maps its keys to.
            keys.append(App.getInstance().getGameAction(keyCode)).append(' ');
        }
    }

    @BeforeClass
    public static void startDisplay() throws Exception {
        Emulator.start();
        // App is shared by the whole JVM; it is made here only when no earlier test class has made
        // it.
        if (App.getInstance() == null) {
            App.init(new TestMidlet());
        }
    }

    private static Bounds block(int color, int w, int h) {
        Bounds b = new Bounds();
        b.getStyle().setBgColor(color);
        b.setPreferredSize(new Dimension(w, h));
        return b;
    }

    private static int rgb(int[] pixels, int width, int x, int y) {
        // Drops the alpha byte so pixels compare as 0xRRGGBB.
        return pixels[y * width + x] & 0xFFFFFF;
    }

    @Test
    public void screenLaysOutAndPaintsItsChildrenTopToBottom() {
        Component screen = new Component();
        screen.getStyle().setBgColor(0xFFFFFF);
        screen.getContentPane().getStyle().setBgColor(0xFFFFFF);
        screen.setLayout(new BoxLayout(2));
        screen.add(block(0xFF0000, 40, 10));
        screen.add(block(0x0000FF, 40, 20));
        // Lays out at the size of the image painted below, 100 by 80.
        screen.layoutToScreen(100, 80);

        Image image = Image.create(100, 80);
        screen.paintComponent(image.getCanvas());
        int[] p = image.getPixels();

        // padding 1 and margin 1: the first block spans y 2..11, the second y 14..33, both
        // across the width less 2 on each side.
        assertEquals(0xFF0000, rgb(p, 100, 50, 5));
        // Both blocks span x 2..97 (100 less 2 on each side), so x 3 and x 96 sit just inside
        // them.
        assertEquals(0xFF0000, rgb(p, 100, 3, 5));
        assertEquals(0x0000FF, rgb(p, 100, 50, 20));
        assertEquals(0x0000FF, rgb(p, 100, 96, 33));
        // y 50 lies below the second block, which ends at 33.
        assertEquals(0xFFFFFF, rgb(p, 100, 50, 50));
        // x 98 is in the margin and padding at the right, so it keeps the screen's white.
        assertEquals(0xFFFFFF, rgb(p, 100, 98, 20));
    }

    @Test
    public void flowAndGridLayoutsKeepTheirChildrenInsideTheContainer() {
        // padding 1 and margin 1: a row starts at x 2
        PaintListener row = new PaintListener(new FlowLayout());
        Bounds first = block(0xFF0000, 30, 10);
        row.add(first);
        row.setWidth(100);
        row.setHeight(20);
        // Lays out without a screen; the width and height set above are all it has.
        row.layoutContainer();
        assertEquals(2, first.getX());

        // three blocks in a grid of 2 rows by 1 column take three rows of the 90 inside the paddings
        PaintListener grid = new PaintListener(new GridLayout(2, 1));
        Bounds[] cells = new Bounds[3];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = block(0x00FF00, 30, 10);
            grid.add(cells[i]);
        }
        grid.setWidth(100);
        grid.setHeight(92);
        grid.layoutContainer();
        // Rows are 90 / 3 = 30 high: the third starts at 1 + 2 * 30 plus its top margin, 62, and
        // is 30 less both margins, 28, high.
        assertEquals(62, cells[2].getY());
        assertEquals(28, cells[2].getHeight());
    }

    @Test
    public void deviceKeysMoveFocusAndReachTheFocusedWidget() throws Exception {
        Component screen = new Component();
        screen.setLayout(new BoxLayout(2));
        KeyWidget first = new KeyWidget();
        KeyWidget second = new KeyWidget();
        screen.add(first);
        screen.add(second);
        screen.show();
        // Keys are pressed on the device Canvas, so it must be current before the first press.
        waitUntilCurrent(screen);
        // The first focusable child gets the focus when shown.
        assertSame(first, screen.getFocused());

        javax.microedition.lcdui.Canvas device = device();
        // Key codes come from the device's mapping of game actions, so the test fixes no device
        // numbers.
        press(device.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
        press(device.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        // Keys are handled off the test thread; this waits until the FIRE has been recorded.
        waitFor(second, "8 ");

        assertSame(second, screen.getFocused());
        // DOWN moved the focus and was not passed on to the first widget as a key.
        assertEquals("", first.keys.toString());
        assertEquals("8 ", second.keys.toString());
    }

    @Test
    public void movingTheFocusBelowTheScreenScrollsTheContent() throws Exception {
        Component screen = new Component();
        screen.setLayout(new BoxLayout(2));
        KeyWidget[] widgets = new KeyWidget[20];
        for (int i = 0; i < widgets.length; i++) {
            widgets[i] = new KeyWidget();
            screen.add(widgets[i]);
        }
        screen.show();
        waitUntilCurrent(screen);
        javax.microedition.lcdui.Canvas device = device();
        // 19 presses move the focus from widget 0 to widget 19.
        for (int i = 0; i < 19; i++) {
            press(device.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
        }
        long end = System.currentTimeMillis() + 3000;
        while (screen.getFocused() != widgets[19] && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Gives the scroll that follows the last focus move time to finish before it is read.
        Thread.sleep(100);

        // each widget is 10 high with margins of 1 below padding 1: the last one ends at 2 + 19 * 12 + 10
        PaintListener content = screen.getContentPane();
        assertSame(widgets[19], screen.getFocused());
        assertEquals(10, widgets[19].getHeight());
        // The content is 2 + 19 * 12 + 10 = 240 high; scrolled to its end, the scroll offset is
        // 240 less the visible height.
        assertEquals(240 - content.getHeight(), content.getScrollY());
        assertTrue(widgets[19].getAbsoluteY() + 10 <= content.getAbsoluteY() + content.getHeight());
    }

    @Test
    public void softKeyRunsTheCommandAndHandsItsEventToTheListener() throws Exception {
        // A one-element array so the anonymous listener can write the event; it also serves as the
        // monitor for the wait below.
        final UiEvent[] seen = new UiEvent[1];
        final StringBuffer acted = new StringBuffer();
        Button ok = new Button("Ok") {
            public void onAction(UiEvent event) {
                acted.append("ok");
            }
        };
        Component screen = new Component("Title");
        screen.addCommand(ok);
        screen.setCommandListener(new EventHandler() {
            public void handle(UiEvent event) {
                synchronized (seen) {
                    seen[0] = event;
                    // Wakes the wait loop of the test thread.
                    seen.notifyAll();
                }
            }
        });
        screen.show();
        waitUntilCurrent(screen);

        // With a single command the left soft key runs it directly, with no menu.
        press(Component.SOFT_LEFT);
        synchronized (seen) {
            long end = System.currentTimeMillis() + 3000;
            while (seen[0] == null && System.currentTimeMillis() < end) {
                // wait(50) rechecks regularly, so a notify missed before the wait costs at most 50
                // ms; the deadline is 3 s.
                seen.wait(50);
            }
        }
        assertEquals("ok", acted.toString());
        // The event handed to the listener carries the command button itself.
        assertSame(ok, seen[0].getComponent());
    }

    @Test
    public void softKeyOpensTheMenuOfSeveralCommandsAndRunsTheChosenOne() throws Exception {
        final StringBuffer acted = new StringBuffer();
        Component screen = new Component("Menu");
        // Three commands, more than the soft key runs directly, so it opens a menu.
        for (int i = 0; i < 3; i++) {
            final String name = "c" + i;
            screen.addCommand(new Button(name) {
                public void onAction(UiEvent event) {
                    synchronized (acted) {
                        acted.append(name);
                    }
                }
            });
        }
        screen.show();
        waitUntilCurrent(screen);

        javax.microedition.lcdui.Canvas device = device();
        press(Component.SOFT_LEFT);
        // The menu opens on c0; DOWN moves to c1 and FIRE runs it.
        press(device.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
        press(device.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        long end = System.currentTimeMillis() + 3000;
        while (acted.length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("c1", acted.toString());
    }

    private static javax.microedition.lcdui.Canvas device() {
        // The cast to Canvas holds once waitUntilCurrent has returned.
        return (javax.microedition.lcdui.Canvas) ((GameController) App.getInstance().getGraphics()).getCurrent();
    }

    /** Presses and releases the key on the device screen, as the device does. */
    private static void press(int keyCode) throws Exception {
        // keyPressed and keyReleased are protected in the MIDP Canvas, so they are called by
        // reflection with access forced.
        Method pressed = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("keyPressed", new Class[] {int.class});
        Method released = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("keyReleased", new Class[] {int.class});
        pressed.setAccessible(true);
        released.setAccessible(true);
        // Press and release are sent in that order, a full key cycle as the device would send it.
        pressed.invoke(device(), new Object[] {new Integer(keyCode)});
        released.invoke(device(), new Object[] {new Integer(keyCode)});
    }

    private static void waitUntilCurrent(Component screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        // Both must hold: App has switched to the screen, and the device shows its Canvas.
        while ((App.getInstance().getCurrentScreen() != screen
                || !(((GameController) App.getInstance().getGraphics()).getCurrent() instanceof javax.microedition.lcdui.Canvas))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Fails when 3 s passed without the switch.
        assertSame(screen, App.getInstance().getCurrentScreen());
    }

    private static void waitFor(KeyWidget w, String keys) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!w.keys.toString().equals(keys) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Asserts the wait ended before its deadline; the caller checks the keys themselves again.
        assertTrue(System.currentTimeMillis() < end + 1);
    }
}
