package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import app.screen.GameController;
import graphics.GraphicsBackend;

/**
 * The display: one per application. Owns the event thread, which runs queued jobs, hands key and
 * pointer input to the current screen, ticks animations and paints the current screen (above the
 * screens it was opened over) into the device screen.
 */
public final class App implements Runnable {

    /**
     * Monitor that threads waiting for the event thread may sleep on.
     */
    public static final Object lock = new Object();

    private static App instance;

    private final GameController controller;
    private final Vector queue = new Vector();
    private Thread thread;
    private Component current;
    private boolean repaintPending;
    private boolean large;
    private int textColor = 0x000000;

    private App(GameController controller) {
        this.controller = controller;
    }

    /**
     * Sets up the display on the MIDlet and starts the event thread; later calls do nothing.
     */
    public static synchronized void init(Object midlet) {
        if (instance != null) {
            return;
        }
        instance = new App(new GameController(midlet));
        // Worked out once at start, from the display size then; later size changes do not update
        // it.
        instance.large = instance.getScreenWidth() >= 320 || instance.getScreenHeight() >= 320;
        instance.controller.show();
        instance.thread = new Thread(instance);
        instance.thread.start();
    }

    public static App getInstance() {
        return instance;
    }

    public GraphicsBackend getGraphics() {
        return controller;
    }

    /* screens */

    /**
     * Makes the screen the current one, laid out to the display size, and paints it.
     */
    void setCurrent(final Component screen) {
        // Before the event thread exists the switch runs directly. From any other thread the
        // screen is marked shown at once, so a waitFor started right after does not return before
        // the queued switch runs.
        if (thread != null && !isDispatchThread()) {
            if (screen != null) {
                screen.setShown(true);
            }
            invokeLater(new Runnable() {
                public void run() {
                    setCurrent(screen);
                }
            });
            return;
        }
        Component old = current;
        // Setting the same screen again lays it out and repaints it without toggling its
        // visibility.
        if (old != null && old != screen) {
            old.setVisibleScreen(false);
        }
        current = screen;
        if (screen != null) {
            screen.setShown(true);
            screen.layoutToScreen(getScreenWidth(), getScreenHeight());
            if (old != screen) {
                screen.setVisibleScreen(true);
            }
        }
        repaint(screen);
    }

    public Component getCurrentScreen() {
        return current;
    }

    public int getScreenWidth() {
        return controller.getDisplayWidth();
    }

    public int getScreenHeight() {
        return controller.getDisplayHeight();
    }

    /**
     * True on screens of 320 pixels or more on a side.
     */
    public boolean isLarge() {
        return large;
    }

    /**
     * True on touch screens, which get the large sizes by default.
     */
    public boolean isAlternateMode() {
        return controller.hasPointerEvents();
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Plays the device sound of an alert type: 1 alarm, 2 confirmation, 3 error, 4 info,
     * 5 warning.
     */
    public void playAlert(int type) {
        AlertType[] types = {AlertType.ALARM, AlertType.CONFIRMATION, AlertType.ERROR, AlertType.INFO, AlertType.WARNING};
        // Types outside 1 to 5 are ignored.
        if (type >= 1 && type <= types.length) {
            controller.playSound(types[type - 1]);
        }
    }

    /* threads */

    public boolean isDispatchThread() {
        return Thread.currentThread() == thread;
    }

    /**
     * Runs the job on the event thread after the events already queued.
     */
    public void invokeLater(Runnable job) {
        // The queue is the monitor for both the jobs and repaintPending.
        synchronized (queue) {
            queue.addElement(job);
            queue.notify();
        }
    }

    /**
     * Blocks until the screen is dismissed. On the event thread, events keep being handled
     * meanwhile.
     */
    void waitFor(Component screen) {
        // Blocking the event thread would stop the events that dismiss the screen, so it keeps
        // dispatching them itself.
        if (isDispatchThread()) {
            while (screen.isShown()) {
                dispatchOnce(20);
            }
        } else {
            while (screen.isShown()) {
                synchronized (lock) {
                    try {
                        // The loop polls every 20 ms rather than waiting for a notify. An
                        // interrupt returns early even while the screen is still shown.
                        lock.wait(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    /* input */

    public int getGameAction(int keyCode) {
        return controller.getGameAction(keyCode);
    }

    /**
     * The device key code of the game action.
     */
    public int getKeyCode(int gameAction) {
        return controller.getKeyCode(gameAction);
    }

    public void keyPressed(int keyCode) {
        // Input is queued and handled on the event thread in arrival order. The kind numbers 0 to
        // 5 match the switch in Input.run.
        invokeLater(new Input(0, keyCode, 0));
    }

    public void keyReleased(int keyCode) {
        invokeLater(new Input(1, keyCode, 0));
    }

    public void pointerPressed(int x, int y) {
        invokeLater(new Input(2, x, y));
    }

    public void pointerDragged(int x, int y) {
        invokeLater(new Input(3, x, y));
    }

    public void pointerReleased(int x, int y) {
        invokeLater(new Input(4, x, y));
    }

    public void sizeChanged(int w, int h) {
        invokeLater(new Input(5, w, h));
    }

    public void showNotify() {
        repaint(current);
    }

    /**
     * Shows the native editor for the widget's text and blocks until it is closed.
     */
    public void editString(Bounds host, int maxSize, int cursor, String text) {
        controller.editString(host, maxSize, text, host.getConstraint());
        repaint(current);
    }

    /**
     * Hands the text entered in the native editor to its widget.
     */
    public void saveEditedText(Bounds host, String text) {
        host.setTextFromEditor(text);
    }

    /* painting */

    void repaint(Bounds b) {
        // Any call marks the whole display; the next dispatch paints once however many calls came
        // before it.
        synchronized (queue) {
            repaintPending = true;
            queue.notify();
        }
    }

    /**
     * Paints the current screen, above the screens it was opened over, and flushes.
     */
    void paintNow() {
        Component screen = current;
        if (screen == null) {
            return;
        }
        Canvas g = new Canvas(controller.getScreenGraphics());
        // Undoes any translation on the device graphics so painting starts at the display origin.
        g.moveBy(-g.getX(), -g.getY());
        g.setClip(0, 0, getScreenWidth(), getScreenHeight());
        paintStack(g, screen);
        controller.flush();
    }

    private void paintStack(Canvas g, Component screen) {
        Component below = screen.getParentScreen();
        // Screens below are painted first, deepest first, unless this screen covers the display.
        // The below != screen check stops a screen that is its own parent from recursing.
        if (below != null && below != screen && !screen.coversScreen()) {
            paintStack(g, below);
        }
        screen.paintComponent(g);
    }

    public void run() {
        while (true) {
            // Everything is caught so one failure never ends the event thread.
            try {
                dispatchOnce(50);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Runs the queued jobs, ticks the animations and paints when something changed; waits up to
     * the timeout when there is nothing to do.
     */
    void dispatchOnce(long timeout) {
        Vector jobs;
        synchronized (queue) {
            // It waits only when there is nothing to do, and with a timeout so animations keep
            // ticking.
            if (queue.isEmpty() && !repaintPending) {
                try {
                    queue.wait(timeout);
                } catch (InterruptedException e) {
                }
            }
            // Jobs are taken and the queue emptied under the lock, then run outside it. A job can
            // call invokeLater without blocking, and the new job runs in the next round.
            jobs = new Vector();
            for (int i = 0; i < queue.size(); i++) {
                jobs.addElement(queue.elementAt(i));
            }
            queue.removeAllElements();
        }
        for (int i = 0; i < jobs.size(); i++) {
            try {
                ((Runnable) jobs.elementAt(i)).run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        Component screen = current;
        if (screen != null && screen.animateAll()) {
            repaintPending = true;
        }
        boolean paint;
        synchronized (queue) {
            // The flag is read and cleared together under the lock, so a repaint requested during
            // painting triggers another paint.
            paint = repaintPending;
            repaintPending = false;
        }
        if (paint) {
            paintNow();
        }
    }

    /**
     * One input event on its way to the current screen.
     */
    private class Input implements Runnable {
        private final int kind;
        private final int a;
        private final int b;

        Input(int kind, int a, int b) {
            this.kind = kind;
            this.a = a;
            this.b = b;
        }

        public void run() {
            Component screen = current;
            // Input that arrives while no screen is current is dropped.
            if (screen == null) {
                return;
            }
            switch (kind) {
                case 0:
                    screen.keyPressed(a);
                    break;
                case 1:
                    screen.keyReleased(a);
                    break;
                case 2:
                    screen.pointerPressed(a, b);
                    break;
                case 3:
                    screen.pointerDragged(a, b);
                    break;
                case 4:
                    screen.pointerReleased(a, b);
                    break;
                // Kind 5, a size change: only the current screen is laid out again.
                default:
                    screen.layoutToScreen(a, b);
                    break;
            }
            repaint(screen);
        }
    }
}
