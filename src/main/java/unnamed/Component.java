package unnamed;

import java.util.Vector;

import anim.Animation;
import app.layout.standard.BorderLayout;
import app.layout.standard.Layout;
import event.EventHandler;
import model.DefaultListModel;
import event.UiEvent;
import geometry.Point;
import geometry.Rect;
import geometry.Dimension;
import ui.skin.SkinPart;
import ui.skin.Skins;

/**
 * A screen: a title bar, a content pane that holds the widgets added to the screen (placed by a
 * BorderLayout unless the screen sets another layout), and a bar with the soft-key commands. The left soft key takes the default command (or opens a menu of the
 * commands), the right one the back command. Shown with margins, a screen is a dialog painted
 * over the screen below it, and showing it blocks until it is dismissed.
 */
public class Component extends PaintListener {

    /** Soft key codes of the device. */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    private final Bar title = new Bar("Title");
    private final PaintListener content = new PaintListener(new BorderLayout());
    private final Bar bar = new Bar("SoftButton");
    private final Vector commands = new Vector();
    private final Vector animations = new Vector();
    private final Vector selectionListeners = new Vector();
    private Button defaultCommand;
    private EventHandler commandListener;
    private Bounds focused;
    private Bounds pressedTarget;
    private Component parentScreen;
    private Painter background;
    private boolean fullScreen;
    private boolean shown;
    private boolean modal;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    private Point pointer;
    private boolean pointerPressed;
    private boolean shortcutsEnabled = true;
    private Table menu;
    private boolean menuKeyDown;
    private boolean layoutPending;
    private SelectionListener selectionListener;
    private final Vector popups = new Vector();
    private Button backCommand;
    private Image primaryImage;
    private Image secondaryImage;
    private Image thumb;
    private Image pressedThumb;
    private ToggleBinding toggle;

    public Component() {
        // No layout of its own: layoutContainer places title, content and bar by hand.
        super(null);
        content.setScrollableY(true);
        insert(0, title);
        insert(1, content);
        insert(2, bar);
    }

    public Component(String titleText) {
        this();
        setTitle(titleText);
    }

    protected String getUIID() {
        return "Form";
    }

    /* the content pane */

    public PaintListener getContentPane() {
        return content;
    }

    /**
     * The title bar.
     */
    public Bounds getFrame() {
        return title;
    }

    /**
     * The soft-key bar.
     */
    public Bar getBar(int index) {
        return bar;
    }

    public void setLayout(Layout layout) {
        content.setLayout(layout);
    }

    public Layout getLayout() {
        return content.getLayout();
    }

    public void add(Bounds child) {
        content.add(child);
    }

    public void add(String constraint, Bounds child) {
        content.add(constraint, child);
    }

    public void removeComponent(Bounds child) {
        content.removeComponent(child);
    }

    public void removeAll() {
        content.removeAll();
    }

    public void replace(Bounds oldChild, Bounds newChild) {
        content.replace(oldChild, newChild);
    }

    public int getComponentCount() {
        return content.getComponentCount();
    }

    public Bounds getComponent(int index) {
        return content.getComponent(index);
    }

    public void setScrollableY(boolean value) {
        content.setScrollableY(value);
    }

    public void setScrollableX(boolean value) {
        content.setScrollableX(value);
    }

    /**
     * Lays the screen out again after its content changed.
     */
    public void finishLayout() {
        content.setShouldCalcPreferredSize(true);
        refresh();
    }

    /* title, style, background */

    public void setTitle(String text) {
        title.setText(text);
        // The title height may change, so layout is deferred to the next paint of a shown screen.
        layoutPending = true;
        repaint();
    }

    public void setCaption(String text) {
        setTitle(text);
    }

    public String getTitle() {
        return title.getText();
    }

    public void setTitleStyle(SkinPart style) {
        title.setStyle(style);
    }

    public void setFullScreen(boolean value) {
        fullScreen = value;
    }

    /**
     * Every screen with margins is modal already.
     */
    public void setModal(boolean value) {
    }

    /**
     * A painter drawn under everything else on the screen.
     */
    public void setBackground(Painter painter) {
        background = painter;
    }

    public void setPrimaryImage(Image image) {
        primaryImage = image;
    }

    public void setSecondaryImage(Image image) {
        secondaryImage = image;
    }

    public void setThumb(Image image) {
        thumb = image;
    }

    public void setPressedThumb(Image image) {
        pressedThumb = image;
    }

    public void setShortcutsEnabled(boolean value) {
        shortcutsEnabled = value;
    }

    public void setToggle(ToggleBinding binding) {
        toggle = binding;
    }

    public void clearToggle() {
        toggle = null;
    }

    /**
     * While a selection listener is registered, the last one gets the keys instead of the focused
     * widget.
     */
    public void addSelectionListener(SelectionListener listener) {
        selectionListeners.addElement(listener);
    }

    public void removeSelectionListener(Object listener) {
        selectionListeners.removeElement(listener);
    }

    private SelectionListener getSelectionListener() {
        return selectionListeners.isEmpty() ? null : (SelectionListener) selectionListeners.lastElement();
    }

    /**
     * A popup is painted over the screen's content and takes the pointer inside it.
     */
    public void addPopup(PopupWindow popup) {
        if (!popups.contains(popup)) {
            popups.addElement(popup);
        }
        repaint();
    }

    public void removePopup(PopupWindow popup) {
        popups.removeElement(popup);
        repaint();
    }

    /* commands */

    public void addCommand(Button command) {
        if (command != null && !commands.contains(command)) {
            commands.addElement(command);
            layoutPending = true;
        }
        repaint();
    }

    public void removeCommand(Button command) {
        // removeElement sits on the left so it always runs; an earlier pending layout is kept.
        layoutPending = commands.removeElement(command) || layoutPending;
        if (defaultCommand == command) {
            defaultCommand = null;
        }
        repaint();
    }

    public void addItem(Button command) {
        addCommand(command);
    }

    public void removeAllCommands() {
        commands.removeAllElements();
        layoutPending = true;
        defaultCommand = null;
        backCommand = null;
    }

    public void clearItems() {
        removeAllCommands();
    }

    /**
     * The command of the right soft key.
     */
    public void setBackCommand(Button command) {
        backCommand = command;
        if (command != null) {
            // The back command also goes into the command list, so the bar gets its height.
            // getMenuCommands leaves it out of the menu.
            addCommand(command);
        }
    }

    public Button getCommand(int index) {
        return (Button) commands.elementAt(index);
    }

    public void setDefaultCommand(Button command) {
        defaultCommand = command;
        // addCommand ignores null and duplicates, so a null argument only clears the default.
        addCommand(command);
    }

    public void setCommandListener(EventHandler listener) {
        commandListener = listener;
    }

    public void setListener(EventHandler listener) {
        setCommandListener(listener);
    }

    public void addActionListener(EventHandler listener) {
        setListener(listener);
    }

    /**
     * The command of the right soft key: the first back or cancel command.
     */
    Button getBackCommand() {
        if (backCommand != null) {
            return backCommand;
        }
        for (int i = 0; i < commands.size(); i++) {
            Button b = getCommand(i);
            if (b.isBack() || b.isCancel()) {
                return b;
            }
        }
        return null;
    }

    /**
     * The commands of the menu: all but the back command.
     */
    Vector getMenuCommands() {
        Vector v = new Vector();
        Button back = getBackCommand();
        for (int i = 0; i < commands.size(); i++) {
            if (commands.elementAt(i) != back) {
                v.addElement(commands.elementAt(i));
            }
        }
        return v;
    }

    /**
     * The left soft key's command; null when it opens the menu or there is none.
     */
    Button getLeftCommand() {
        Vector menu = getMenuCommands();
        // A single menu command goes straight on the left key. With two or more, the key opens the
        // menu and this returns null.
        if (menu.size() == 1) {
            return (Button) menu.elementAt(0);
        }
        if (defaultCommand != null && menu.size() == 0) {
            return defaultCommand;
        }
        return null;
    }

    /**
     * Lets the command act, then the screen's command listener unless the command consumed the
     * event.
     */
    public void dispatchCommand(Button command) {
        UiEvent event = new UiEvent(command);
        command.handle(event);
        // A command that consumes its event keeps it from the screen's listener.
        if (!event.isConsumed() && commandListener != null) {
            commandListener.handle(event);
        }
    }

    /* animations */

    public void registerAnimation(Animation a) {
        if (!animations.contains(a)) {
            animations.addElement(a);
        }
    }

    public void removeAnimation(Animation a) {
        animations.removeElement(a);
    }

    /**
     * Ticks the registered animations; true when one of them asks for a repaint.
     */
    boolean animateAll() {
        boolean changed = false;
        // Works on a copy, so an animation may register or remove animations while ticking.
        Animation[] list = new Animation[animations.size()];
        animations.copyInto(list);
        for (int i = 0; i < list.length; i++) {
            // Every animation ticks even after one has asked for a repaint.
            if (list[i].animate()) {
                changed = true;
            }
        }
        return changed;
    }

    /* showing */

    public void show() {
        // A plain show covers the whole display; the margins are then ignored by layoutToScreen.
        parentScreen = null;
        modal = false;
        App.getInstance().setCurrent(this);
    }

    public void display() {
        show();
    }

    public void showScreen() {
        show();
    }

    /**
     * Lays out and repaints the screen.
     */
    public void refresh() {
        if (shown) {
            layoutContainer();
        }
        repaint();
    }


    /**
     * Shows the screen as a dialog over the current one, inset by the margins, and blocks until
     * it is dismissed.
     */
    public void showWithMargins(int left, int right, int top, int bottom, boolean includeTitle, boolean animated) {
        App app = App.getInstance();
        Component below = app.getCurrentScreen();
        // Showing the current dialog again keeps its old parent instead of pointing at itself.
        parentScreen = below != this ? below : parentScreen;
        // Negative margins count as 0.
        marginLeft = Math.max(0, left);
        marginRight = Math.max(0, right);
        marginTop = Math.max(0, top);
        marginBottom = Math.max(0, bottom);
        modal = true;
        // The dialog becomes current before the call that waits for its dismissal.
        app.setCurrent(this);
        app.waitFor(this);
    }

    /**
     * Shows the dialog centred at its preferred size.
     */
    public void showWithEffect() {
        showPlain(true);
    }

    public void showPlain(boolean animated) {
        App app = App.getInstance();
        int sw = app.getScreenWidth();
        int sh = app.getScreenHeight();
        setWidth(sw);
        Dimension pref = content.getPreferredSize();
        // Example: screen 240x320, content 100x150, title and bar 20 each. Then h = min(320, 194)
        // = 194 and w = min(240, max(104, 192)) = 192. The margins are 24/24 left and right and
        // 63/63 top and bottom; an odd remainder goes to the right or bottom.
        int h = Math.min(sh, pref.getHeight() + titleHeight() + barHeight() + 4);
        int w = Math.min(sw, Math.max(pref.getWidth() + 4, sw * 4 / 5));
        showWithMargins((sw - w) / 2, (sw - w) - (sw - w) / 2, (sh - h) / 2, (sh - h) - (sh - h) / 2, true, animated);
    }

    /**
     * Closes the dialog and shows the screen below it again.
     */
    public void dismiss() {
        // Cleared first, so a later setShown(true) attaches the screen again.
        shown = false;
        // Only a modal dialog with a parent brings the screen below back; any other screen is only
        // repainted.
        if (modal && parentScreen != null) {
            App.getInstance().setCurrent(parentScreen);
        } else {
            App.getInstance().repaint(this);
        }
        onDetach();
    }

    public boolean isLoaded() {
        return shown && isInitialized();
    }

    boolean isShown() {
        return shown;
    }

    void setShown(boolean value) {
        // Attaches only when going from hidden to shown; false is ignored here, and dismiss clears
        // the flag.
        if (value && !shown) {
            shown = true;
            attach();
        }
    }

    /**
     * The screen this one was shown over, for dialogs.
     */
    public Component getParentScreen() {
        return parentScreen;
    }

    /**
     * True when the screen covers the whole display, so the screens below need no painting.
     */
    boolean coversScreen() {
        // A modal dialog is inset by its margins, so the screen below must still be painted.
        return !modal;
    }

    /* layout and painting */

    int titleHeight() {
        // The title takes no space when full screen, hidden or without text.
        return fullScreen || !isShowTitle() || title.getText() == null ? 0 : title.getPreferredHeight();
    }

    int barHeight() {
        // The soft-key bar takes space only while there are commands.
        return commands.isEmpty() ? 0 : bar.getPreferredHeight();
    }

    /**
     * Gives the screen (or the dialog inside its margins) the display's size and lays it out.
     */
    void layoutToScreen(int width, int height) {
        if (modal) {
            setX(marginLeft);
            setY(marginTop);
            setWidth(Math.max(0, width - marginLeft - marginRight));
            setHeight(Math.max(0, height - marginTop - marginBottom));
        } else {
            setX(0);
            setY(0);
            setWidth(width);
            setHeight(height);
        }
        layoutContainer();
    }

    /**
     * Tells the screen and its widgets that it was shown (or hidden).
     */
    void setVisibleScreen(boolean visible) {
        showTree(visible);
        if (!visible) {
            closeMenu();
        }
    }

    /**
     * The content's size with the title and the soft-key bar.
     */
    protected Dimension calcPreferredSize() {
        Dimension pref = content.getPreferredSize();
        return new Dimension(pref.getWidth(), pref.getHeight() + titleHeight() + barHeight());
    }

    protected Dimension calcScrollSize() {
        return getSize();
    }

    public void layoutContainer() {
        int th = titleHeight();
        int bh = barHeight();
        title.setX(0);
        title.setY(0);
        title.setWidth(getWidth());
        title.setHeight(th);
        bar.setX(0);
        bar.setY(getHeight() - bh);
        bar.setWidth(getWidth());
        bar.setHeight(bh);
        content.setX(0);
        content.setY(th);
        content.setWidth(getWidth());
        // Content gets what title and bar leave, never below 0. A height of 320 with title 20 and
        // bar 24 gives 276.
        content.setHeight(Math.max(0, getHeight() - th - bh));
        content.layoutContainer();
        // Focus is kept unless nothing is focused or the widget now belongs to another screen.
        if (focused == null || focused.getScreen() != this) {
            setFocused(firstFocusable());
        }
    }

    protected void paintBackground(Canvas g) {
        if (background != null) {
            background.paint(g, new Rect(getX(), getY(), getWidth(), getHeight()));
        }
        // The style's own background is skipped only when it is a plain fill and a background
        // painter is set. Other style painters still draw over the painter.
        if (!(getStyle().getPainter() instanceof SkinPart.Fill) || background == null) {
            super.paintBackground(g);
        }
    }

    /**
     * Lays the screen out first when its title or commands changed since.
     */
    public void paintComponent(Canvas g) {
        if (layoutPending && shown) {
            layoutPending = false;
            layoutContainer();
        }
        super.paintComponent(g);
    }

    /**
     * Paints the screen's parts, its popups and the open menu.
     */
    public void paint(Canvas g) {
        super.paint(g);
        for (int i = 0; i < popups.size(); i++) {
            // Popups are laid out on every paint and drawn in insertion order, later ones on top;
            // the menu is drawn last.
            Bounds p = ((PopupWindow) popups.elementAt(i)).getContent();
            if (p instanceof PaintListener) {
                ((PaintListener) p).layoutContainer();
            }
            p.paintComponent(g);
        }
        if (menu != null) {
            menu.paintComponent(g);
        }
    }

    /**
     * The list the menu shows for the commands.
     */
    protected Table buildContextMenu(Vector buttons) {
        Object[] items = new Object[buttons.size()];
        buttons.copyInto(items);
        return new Table(new DefaultListModel(items));
    }

    private void openMenu() {
        final Table list = buildContextMenu(getMenuCommands());
        // Without menu commands no menu opens.
        if (list.getItemCount() == 0) {
            return;
        }
        list.setSelectedIndex(0);
        list.addItemListener(new EventHandler() {
            public void handle(UiEvent event) {
                // The menu closes before the command runs, so the command sees the screen without
                // it.
                closeMenu();
                if (event.getComponent() != null) {
                    dispatchCommand(event.getComponent());
                }
            }
        });
        // Three quarters of the width, directly above the bar, and no taller than the content.
        // With height 320, bar 24 and h 100 the list starts 196 below the screen's top.
        int w = getWidth() * 3 / 4;
        int h = Math.min(list.getPreferredHeight(), content.getHeight());
        list.setX(getX());
        list.setY(getY() + getHeight() - barHeight() - h);
        list.setWidth(w);
        list.setHeight(h);
        list.setFocus(true);
        // The release of the key that opened the menu must not reach the menu.
        menuKeyDown = false;
        menu = list;
        repaint();
    }

    void closeMenu() {
        if (menu != null) {
            menu = null;
            repaint();
        }
    }

    /* focus */

    public Bounds getFocused() {
        return focused;
    }

    /**
     * Moves the focus to the widget (null for none) and scrolls it into view; a list scrolls
     * only as far as its selected row needs.
     */
    public void setFocused(Bounds b) {
        // Same widget: no focusLost/focusGained pair is sent.
        if (b == focused) {
            return;
        }
        Bounds old = focused;
        // Assigned before the callbacks, so they see the new focus.
        focused = b;
        if (old != null) {
            old.setFocus(false);
            old.focusLost();
        }
        if (b != null) {
            b.setFocus(true);
            b.focusGained();
            // A list is not scrolled as a whole here; per the doc it scrolls only as far as its
            // selected row needs.
            if (!(b instanceof Table)) {
                b.scrollRectToVisible(new Rect(0, 0, b.getWidth(), b.getHeight()), b);
            }
        }
        repaint();
    }

    private Bounds firstFocusable() {
        Vector list = new Vector();
        content.collectFocusable(list);
        return list.isEmpty() ? null : (Bounds) list.elementAt(0);
    }

    /**
     * Moves the focus to the next (or previous) focusable widget.
     */
    void moveFocus(boolean forward) {
        Vector list = new Vector();
        content.collectFocusable(list);
        if (list.isEmpty()) {
            return;
        }
        int i = list.indexOf(focused);
        // Without a focused widget the first one gets focus. At either end the focus stays put;
        // there is no wrap.
        if (i < 0) {
            i = 0;
        } else if (forward) {
            i = Math.min(list.size() - 1, i + 1);
        } else {
            i = Math.max(0, i - 1);
        }
        setFocused((Bounds) list.elementAt(i));
    }

    /* input */

    /**
     * Soft keys take the commands; with an open menu every key works the menu. A focused widget
     * that handles input gets every other key; else UP and DOWN move the focus and the rest go to
     * the focused widget, and FIRE with nothing focused runs the default command.
     */
    public void keyPressed(int keyCode) {
        // Mapped before every test, so with reversed soft buttons each key takes the other's role
        // everywhere below.
        keyCode = softKey(keyCode);
        App app = App.getInstance();
        int game = app.getGameAction(keyCode);
        if (menu != null) {
            if (keyCode == SOFT_RIGHT) {
                closeMenu();
            } else {
                menuKeyDown = true;
                // In the menu the left soft key acts as FIRE and picks the selected row.
                menu.keyPressed(keyCode == SOFT_LEFT ? getFireKey() : keyCode);
            }
            return;
        }
        if (keyCode == SOFT_LEFT) {
            Button left = getLeftCommand();
            if (left != null) {
                dispatchCommand(left);
            } else if (getMenuCommands().size() > 1) {
                openMenu();
            }
            return;
        }
        if (keyCode == SOFT_RIGHT) {
            Button back = getBackCommand();
            if (back != null) {
                dispatchCommand(back);
            }
            return;
        }
        SelectionListener l = getSelectionListener();
        if (l != null) {
            l.handleOpen(keyCode);
            return;
        }
        if (focused != null && focused.handlesInput()) {
            focused.keyPressed(keyCode);
            return;
        }
        // Game actions 1 and 6 are UP and DOWN as in MIDP; DOWN moves forward.
        if (game == 1 || game == 6) {
            Bounds before = focused;
            moveFocus(game == 6);
            // When focus could not move (end of the list), the key goes to the widget itself.
            if (focused == before && focused != null) {
                focused.keyPressed(keyCode);
            }
            return;
        }
        if (focused != null) {
            focused.keyPressed(keyCode);
        } else if (game == 8 && defaultCommand != null) {
            dispatchCommand(defaultCommand);
        }
    }

    public void keyReleased(int keyCode) {
        keyCode = softKey(keyCode);
        if (menu != null) {
            // A release reaches the menu only after a press reached it.
            if (menuKeyDown && keyCode != SOFT_RIGHT) {
                menuKeyDown = false;
                menu.keyReleased(keyCode == SOFT_LEFT ? getFireKey() : keyCode);
            }
            return;
        }
        // Soft keys act on press; their release is dropped.
        if (keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
            return;
        }
        SelectionListener l = getSelectionListener();
        if (l != null) {
            l.handleClose(keyCode);
        } else if (focused != null) {
            focused.keyReleased(keyCode);
        }
    }

    /**
     * With reversed soft buttons (setting "_58") the two soft keys swap their roles.
     */
    private static int softKey(int keyCode) {
        if (Skins.getInstance().getPainter().isReversed()) {
            if (keyCode == SOFT_LEFT) {
                return SOFT_RIGHT;
            }
            if (keyCode == SOFT_RIGHT) {
                return SOFT_LEFT;
            }
        }
        return keyCode;
    }

    private static int getFireKey() {
        return App.getInstance().getKeyCode(8);
    }

    /**
     * A press on the bar works the soft keys; a press on a widget focuses it and hands it the
     * press, and its drag and release follow.
     */
    public void pointerPressed(int px, int py) {
        pointer = new Point(px, py);
        if (bar.getHeight() > 0 && bar.contains(px, py)) {
            // Left half or right half of the screen's width. keyPressed remaps the key just as
            // paint swaps the labels, so the half pressed matches its label.
            int key = px < getAbsoluteX() + getWidth() / 2 ? SOFT_LEFT : SOFT_RIGHT;
            keyPressed(key);
            keyReleased(key);
            return;
        }
        if (menu != null) {
            if (menu.contains(px, py)) {
                pressedTarget = menu;
                menu.pointerPressed(px, py);
            } else {
                closeMenu();
            }
            return;
        }
        Bounds target = null;
        // The last-added popup is tested first, being drawn on top.
        for (int i = popups.size() - 1; i >= 0 && target == null; i--) {
            Bounds p = ((PopupWindow) popups.elementAt(i)).getContent();
            if (p.contains(px, py)) {
                target = p instanceof PaintListener ? ((PaintListener) p).getComponentAt(px, py) : p;
            }
        }
        if (target == null) {
            target = content.getComponentAt(px, py);
        }
        // Set even when null, so drag and release of this press do not reach the previous target.
        pressedTarget = target;
        if (target != null) {
            if (target.isFocusable()) {
                setFocused(target);
            }
            target.pointerPressed(px, py);
        }
    }

    public void pointerDragged(int px, int py) {
        if (pressedTarget != null) {
            pressedTarget.pointerDragged(px, py);
        }
    }

    public void pointerReleased(int px, int py) {
        if (pressedTarget != null) {
            Bounds target = pressedTarget;
            // Cleared before delivery, so the release reaches the target once.
            pressedTarget = null;
            target.pointerReleased(px, py);
        }
    }

    /**
     * The pointer position handed on from a dialog above.
     */
    public void setPointer(Point p) {
        pointer = p;
    }

    public void setPointerPressed(boolean value) {
        pointerPressed = value;
    }

    /**
     * The title bar and the soft-key bar: a line of text, or the labels of the soft keys.
     */
    public class Bar extends Bounds {
        private final String uiid;
        private String text;

        Bar(String uiid) {
            this.uiid = uiid;
        }

        protected String getUIID() {
            return uiid;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * The bar itself while it shows anything, else null.
         */
        public Bounds getLabel() {
            return getHeight() > 0 ? this : null;
        }

        protected Dimension calcPreferredSize() {
            SkinPart s = getStyle();
            // Padding 1 and 3 are the left and right sides and padding 0 the top, as paint uses
            // them.
            return new Dimension(s.getFont().stringWidth(text == null ? "" : text) + s.getPadding(1) + s.getPadding(3),
                    s.getFont().getHeight() + s.getPadding(0) + s.getPadding(2));
        }

        public void paint(Canvas g) {
            SkinPart s = getStyle();
            TextRenderer font = s.getFont();
            g.setPaint(font);
            g.setColor(s.getFgColor());
            int ty = getY() + s.getPadding(0);
            if (this == title) {
                if (text != null) {
                    g.drawString(text, getX() + s.getPadding(1), ty);
                }
                return;
            }
            Button left = getLeftCommand();
            // "Menu" stands on the left key when there is no left command and more than one menu
            // command.
            String leftText = left != null ? left.getLabel() : (getMenuCommands().size() > 1 ? "Menu" : null);
            Button back = getBackCommand();
            String rightText = back != null ? back.getLabel() : null;
            if (Skins.getInstance().getPainter().isReversed()) {
                String t = leftText;
                leftText = rightText;
                rightText = t;
            }
            if (leftText != null) {
                g.drawString(leftText, getX() + s.getPadding(1), ty);
            }
            if (rightText != null) {
                // The right label is right-aligned inside the right padding.
                g.drawString(rightText, getX() + getWidth() - s.getPadding(3) - font.stringWidth(rightText), ty);
            }
        }
    }
}
