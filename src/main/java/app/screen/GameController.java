package app.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import graphics.GraphicsBackend;
import unnamed.App;
import unnamed.Bounds;

/**
 * MIDP implementation of the drawing backend: owns the one GameScreen, forwards its input to the
 * App, and shows a TextBox for native text entry. The Canvas clip, line and rectangle calls reach
 * the MIDP Graphics calls of the same names; moveBy translates.
 */
public class GameController extends GraphicsBackend {

    /**
     * Every TextBox this class builds shares these commands; getSaveCommand lets the listener
     * recognise the save one.
     */
    private static Command saveCommand = new Command("OK", Command.OK, 1);
    private static Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

    private final Object lock = new Object();
    private final Display display;
    private final GameScreen screen;
    private TextBox textBox;
    private Bounds host;
    private FrameLoop frameLoop;
    private int alpha = 255;

    public GameController(Object midlet) {
        // The argument must be a MIDlet; anything else fails the cast.
        this.display = Display.getDisplay((MIDlet) midlet);
        this.screen = new GameScreen(this);
        this.screen.setFullScreenMode(true);
    }

    /**
     * Makes the game screen the current displayable.
     */
    public void show() {
        this.display.setCurrent(this.screen);
    }

    public Object getLock() {
        return this.lock;
    }

    /** The screen's one graphics context, the target the App paints on. */
    public Object getScreenGraphics() {
        return this.screen.getGraphics();
    }

    public void flush() {
        this.screen.flushGraphics();
    }

    public int getDisplayWidth() {
        return this.screen.getWidth();
    }

    public int getDisplayHeight() {
        return this.screen.getHeight();
    }

    /**
     * MIDP throws IllegalArgumentException for a key code that is not valid; 0 then stands for no
     * game action.
     */
    public int getGameAction(int keyCode) {
        try {
            return this.screen.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public boolean hasPointerEvents() {
        return this.screen.hasPointerEvents();
    }

    public int getKeyCode(int gameAction) {
        return this.screen.getKeyCode(gameAction);
    }

    public Displayable getCurrent() {
        return this.display.getCurrent();
    }

    public void playSound(AlertType type) {
        type.playSound(this.display);
    }

    /**
     * Shows a TextBox with the text and blocks until one of its commands closes it; the save
     * command hands the text to the App for the host.
     */
    public void editString(Bounds host, int maxSize, String text, int constraints) {
        this.host = host;
        TextBox box;
        try {
            // MIDP rejects a maxSize below 1, so it is raised to 1 here. MIDP also rejects text
            // too long for maxSize or against the constraints; such text is dropped and the box
            // opens empty.
            box = new TextBox("", text, Math.max(maxSize, 1), constraints);
        } catch (IllegalArgumentException e) {
            box = new TextBox("", "", Math.max(maxSize, 1), constraints);
        }
        box.addCommand(saveCommand);
        box.addCommand(cancelCommand);
        box.setCommandListener(new ScreenCommandListener(this));
        // The loop and the box are stored before the box is shown, so a command arriving at once
        // finds them through getFrameLoop and getTextBox.
        this.frameLoop = new FrameLoop(this);
        this.textBox = box;
        this.display.setCurrent(box);
        // Returns only when the loop ends; the game screen is put back after that.
        this.frameLoop.run();
        this.display.setCurrent(this.screen);
    }

    static Bounds getHost(GameController gc) {
        return gc.host;
    }

    static TextBox getTextBox(GameController gc) {
        return gc.textBox;
    }

    static void setTextBox(GameController gc, TextBox box) {
        gc.textBox = box;
    }

    static FrameLoop getFrameLoop(GameController gc) {
        return gc.frameLoop;
    }

    static Command getSaveCommand() {
        return saveCommand;
    }

    /**
     * The input below reaches the App once it is set up; events before that are dropped.
     */
    static void onKeyPressed(GameController gc, int keyCode) {
        if (App.getInstance() != null) {
            App.getInstance().keyPressed(keyCode);
        }
    }

    static void onKeyReleased(GameController gc, int keyCode) {
        if (App.getInstance() != null) {
            App.getInstance().keyReleased(keyCode);
        }
    }

    static void onPointerPressed(GameController gc, int x, int y) {
        if (App.getInstance() != null) {
            App.getInstance().pointerPressed(x, y);
        }
    }

    static void onPointerDragged(GameController gc, int x, int y) {
        if (App.getInstance() != null) {
            App.getInstance().pointerDragged(x, y);
        }
    }

    static void onPointerReleased(GameController gc, int x, int y) {
        if (App.getInstance() != null) {
            App.getInstance().pointerReleased(x, y);
        }
    }

    static void onSizeChanged(GameController gc, int w, int h) {
        if (App.getInstance() != null) {
            App.getInstance().sizeChanged(w, h);
        }
    }

    static void onShowNotify(GameController gc) {
        if (App.getInstance() != null) {
            App.getInstance().showNotify();
        }
    }

    /**
     * Hiding the screen is not passed on to the App.
     */
    static void onHideNotify(GameController gc) {
    }

    public boolean isNative() {
        return true;
    }

    /**
     * The device is not relied on to blend; fillRect blends by itself below full alpha.
     */
    public boolean isAlphaSupported() {
        return false;
    }

    public void moveBy(Object target, int dx, int dy) {
        ((Graphics) target).translate(dx, dy);
    }

    public int getX(Object target) {
        return ((Graphics) target).getTranslateX();
    }

    public int getY(Object target) {
        return ((Graphics) target).getTranslateY();
    }

    public void setColor(Object target, int rgb) {
        ((Graphics) target).setColor(rgb);
    }

    public void setFont(Object target, Object font) {
        ((Graphics) target).setFont((Font) font);
    }

    public int getClipX(Object target) {
        return ((Graphics) target).getClipX();
    }

    public int getClipY(Object target) {
        return ((Graphics) target).getClipY();
    }

    public int getClipWidth(Object target) {
        return ((Graphics) target).getClipWidth();
    }

    public int getClipHeight(Object target) {
        return ((Graphics) target).getClipHeight();
    }

    public void clipRect(Object target, int x, int y, int width, int height) {
        ((Graphics) target).clipRect(x, y, width, height);
    }

    public void setClip(Object target, int x, int y, int width, int height) {
        ((Graphics) target).setClip(x, y, width, height);
    }

    public void drawLine(Object target, int x1, int y1, int x2, int y2) {
        ((Graphics) target).drawLine(x1, y1, x2, y2);
    }

    /**
     * Fills the rectangle; below full alpha the fill is blended through drawRGB.
     */
    public void fillRect(Object target, int x, int y, int width, int height) {
        Graphics g = (Graphics) target;
        // Alpha is kept for the whole backend, not per target, so it applies to every fillRect on
        // any target. Alpha 255 or above fills plainly, and 0 or below draws nothing.
        if (this.alpha >= 255) {
            g.fillRect(x, y, width, height);
        } else if (this.alpha > 0 && width > 0 && height > 0) {
            // One row of pixels is built once and drawn height times, so memory is width ints
            // rather than width times height.
            int[] row = new int[width];
            // The current colour's RGB under the alpha byte: alpha 128 over 0x00FF00 gives
            // 0x8000FF00.
            int argb = (this.alpha << 24) | (g.getColor() & 0xFFFFFF);
            for (int i = 0; i < width; i++) {
                row[i] = argb;
            }
            for (int j = 0; j < height; j++) {
                g.drawRGB(row, 0, width, x, y + j, width, 1, true);
            }
        }
    }

    public void drawRect(Object target, int x, int y, int width, int height) {
        ((Graphics) target).drawRect(x, y, width, height);
    }

    public void drawRoundRect(Object target, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        ((Graphics) target).drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillRoundRect(Object target, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        ((Graphics) target).fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /**
     * With the TOP|LEFT anchor, y is the top of the text, not its baseline.
     */
    public void drawString(Object target, String text, int x, int y) {
        ((Graphics) target).drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawImage(Object target, Object image, int x, int y) {
        ((Graphics) target).drawImage((Image) image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawImageScaled(Object target, Object image, int x, int y, int scale) {
        drawImage(target, image, x, y);
    }

    public void fillTriangle(Object target, int x1, int y1, int x2, int y2, int x3, int y3) {
        ((Graphics) target).fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public void drawPixels(Object target, int[] pixels, int offset, int x, int y, int width, int height, boolean alpha) {
        ((Graphics) target).drawRGB(pixels, offset, width, x, y, width, height, alpha);
    }

    /**
     * copyArea copies within the target itself, so the source is whatever is already drawn there.
     */
    public void drawRegion(Object target, int srcX, int srcY, int x, int y, int width, int height) {
        ((Graphics) target).copyArea(srcX, srcY, width, height, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawRegionFlipped(Object target, int srcX, int srcY, int x, int y, int width, int height, boolean flipped) {
        drawRegion(target, srcX, srcY, x, y, width, height);
    }

    public int getAlpha(Object target) {
        return this.alpha;
    }

    public void setAlpha(Object target, int alpha) {
        // One value serves every target; the target argument is not used.
        this.alpha = alpha;
    }

    public boolean isVisible(Object target) {
        return true;
    }

    public void setVisible(Object target, boolean visible) {
    }

    public Object createFont(int face, int style, int size) {
        return Font.getFont(face, style, size);
    }

    public int getFontAscent(Object font) {
        return font(font).getBaselinePosition();
    }

    /**
     * Height less baseline: a font 16 high with its baseline at 13 has a descent of 3.
     */
    public int getFontDescent(Object font) {
        Font f = font(font);
        return f.getHeight() - f.getBaselinePosition();
    }

    /**
     * MIDP font height already includes the line spacing, so the leading stays 0.
     */
    public int getFontLeading(Object font) {
        return 0;
    }

    public int charWidth(Object font, char ch) {
        return font(font).charWidth(ch);
    }

    /**
     * A null font handle stands for the device default font.
     */
    private static Font font(Object font) {
        return font == null ? Font.getDefaultFont() : (Font) font;
    }
}
