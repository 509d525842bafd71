/*
 * Provides a skinned dialog component. The static show and build methods wrap a text area or a
 * given panel in a new Dialog, add the buttons, show it and return result, the first button
 * pressed while it was shown. The dialog stays its own command listener: handle passes each event
 * to an optional caller listener, then records the pressed button and dismisses on closing
 * buttons. Margins are stored so that show() and showWithoutAnimation() can reopen at the same
 * place, and closeAfter works with animate() to close the dialog after a timeout.
 */
package unnamed;

import event.EventHandler;
import event.UiEvent;

import geometry.Point;

import app.layout.standard.BorderLayout;

import ui.skin.ScrollPainter;
import ui.skin.SkinPart;
import ui.skin.Skins;

import java.util.Hashtable;

public class Dialog extends Component implements EventHandler {

    /**
     * The first button pressed since the last showing; it is null until then and is what the show
     * methods return.
     */
    private Button result;
    private String windowKey;
    private String titleKey;
    /**
     * Sound type set by buildPanel; only values above zero play an alert.
     */
    private int alertType;
    /**
     * Absolute time in milliseconds at which the dialog dismisses itself; zero means no timeout is
     * pending.
     */
    private long deadline;
    /**
     * A value of -1 means no explicit position is stored, so show() falls back to the default
     * position or the show effect.
     */
    private int marginLeft = -1;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    private boolean fullWidth;
    /**
     * While true, a button whose isClose() is true dismisses the dialog.
     */
    private boolean autoClose = true;
    private boolean animate = true;
    /**
     * While set, dismiss and onDetach skip the superclass work, and any button press dismisses the
     * dialog.
     */
    private boolean hidden;
    private boolean inTransition;

    /**
     * Sound type used by showSimpleMessage and by the shorter showPanel overloads.
     */
    private static int defaultType = 4;
    /**
     * When not null, show and showWithoutAnimation without stored margins place the dialog through
     * placeAt at this location.
     */
    private static String defaultPosition;

    public Dialog(String title) {
        this();
        setTitle(title);
    }

    public Dialog() {
        this("Dialog", "DialogTitle");
    }

    /**
     * The window skin goes to the content pane, while the dialog's own style gets background
     * colour 0 and no image. Registering this as listener goes through the override below, which
     * hands it to the superclass.
     */
    Dialog(String windowKey, String titleKey) {
        this.windowKey = windowKey;
        this.titleKey = titleKey;
        setBorder(Skins.getInstance().getPart(windowKey));
        setTitleStyle(Skins.getInstance().getPart(titleKey));
        super.getStyle().setBgColor(0);
        super.getStyle().setBackgroundImage((Image) null);
        setFullScreen(false);
        setCommandListener(this);
    }

    public void setBorder(SkinPart skin) {
        getContentPane().setStyle(skin);
    }

    void restoreState(ScrollPainter state) {
        setPressedThumb(state.getThumbPressed());
        setThumb(state.getThumb());
    }

    public Button showAt(int left, int right, int top, int bottom, boolean addInsets) {
        return showAtAnimated(left, right, top, bottom, addInsets, true);
    }

    /**
     * @param animated whether the dialog is shown with animation
     */
    public Button showAtAnimated(int left, int right, int top, int bottom, boolean addInsets, boolean animated) {
        // The margins are remembered for a later show(); passing a left margin of -1 or less makes
        // show() ignore them.
        this.marginLeft = left;
        this.marginRight = right;
        this.marginTop = top;
        this.marginBottom = bottom;
        this.fullWidth = addInsets;
        setInTransition(false);
        animate = animated;
        // Cleared before showing, so the returned value can only be a button pressed during this
        // showing.
        result = null;
        super.showWithMargins(left, right, top, bottom, addInsets, animated);
        return result;
    }

    public void closeAfter(long time) {
        // Example: closeAfter(3000) at time T sets the deadline to T+3000. Registering the
        // animation lets animate(), and with it checkTimeout, run until the deadline passes.
        deadline = System.currentTimeMillis() + time;
        super.registerAnimation(this);
    }

    public static boolean showMessage(String title, String message, int soundType, Image image, String okBtn, String cancelBtn) {
        return showMessageTimed(title, message, soundType, image, okBtn, cancelBtn, 0);
    }

    /**
     * With a cancel label the buttons are ordered cancel, then ok. The call returns true only when
     * ok was the pressed button, so a cancel press or a timeout without a press gives false.
     */
    public static boolean showMessageTimed(String title, String message, int soundType, Image image, String okBtn, String cancelBtn, long timeout) {
        Button ok = new Button(okBtn);
        ok.setClosing(true);
        Button[] custom = null;
        if (cancelBtn != null) {
            Button cancel = new Button(cancelBtn);
            cancel.setClosing(true);
            cancel.setCancel(true);
            custom = new Button[]{cancel, ok};
        } else {
            custom = new Button[]{ok};
        }
        return showDialog(title, message, ok, custom, soundType, image, timeout) == ok;
    }

    public static Button showDialog(String title, String message, Button defaultBtn, Button[] customBtns, int soundType, Image image, long timeout) {
        return showDialogWithListener(title, message, defaultBtn, customBtns, soundType, image, timeout, null);
    }

    public static Button showDialogWithListener(String title, String message, Button defaultBtn, Button[] customBtns, int soundType, Image image, long timeout, EventHandler listener) {
        Hashtable ht = Skins.getInstance().getThemeTable();
        // A message that is a key in the skin's theme table is replaced by the table's value; a
        // null message or a missing table skips the lookup.
        if (ht != null && message != null) {
            // replacement text present for this key?
            Object ret = ht.get(message);
            if (ret != null) {
                // use value instead
                message = (String) ret;
            }
        }
        // The text goes into a non-focusable TextArea of 3 rows and 30 columns, styled as
        // DialogBody, which becomes the dialog's centre panel.
        TextArea label = new TextArea(message, 3, 30);
        label.setStyle(Skins.getInstance().getPart("DialogBody"));
        label.setFocusable(false);
        return buildPanel(title, label, defaultBtn, customBtns, soundType, image, timeout, listener);
    }

    public static boolean showSimpleMessage(String title, String message, String okBtn, String cancelBtn) {
        return showMessage(title, message, defaultType, null, okBtn, cancelBtn);
    }

    public static Button showPanel(String title, Bounds panel, Button[] custom) {
        return showPanel(title, panel, custom, defaultType, null);
    }

    public static Button showPanel(String title, Bounds panel, Button[] custom, int soundType, Image image) {
        return showPanel(title, panel, custom, soundType, image, 0);
    }

    public static Button showPanel(String title, Bounds panel, Button[] custom, int soundType, Image image, long timeout) {
        return showPanel(title, panel, custom, soundType, image, timeout, null);
    }

    public static Button showPanel(String title, Bounds panel, Button[] custom, int soundType, Image image, long timeout, EventHandler listener) {
        return buildPanel(title, panel, null, custom, soundType, image, timeout, listener);
    }

    public static Button buildPanel(String title, Bounds panel, Button defaultBtn, Button[] customButtons, int soundType, Image image, long timeout, EventHandler listener) {
        // Each call builds a fresh dialog. A single custom button becomes the default command;
        // with exactly two buttons and no defaultBtn, the second one does.
        Dialog loadable = new Dialog(title);
        loadable.alertType = soundType;
        loadable.setCommandListener(listener);
        loadable.setCommandListener(listener);
        loadable.result = null;
        if (customButtons != null) {
            for (int i = 0; i < customButtons.length; i++) {
                loadable.addCommand(customButtons[i]);
            }
            if (customButtons.length == 1) {
                loadable.setDefaultCommand(customButtons[0]);
            } else if (customButtons.length == 2 && defaultBtn == null) {
                Button first = customButtons[0];
                loadable.setDefaultCommand(customButtons[1]);
            }
        }
        // BorderLayout places the panel in the centre and the optional icon label on the east
        // side.
        loadable.setLayout(new BorderLayout());
        loadable.add("Center", panel);
        // optional icon
        if (image != null) {
            loadable.add("East", new TextLabel(image));
        }
        // A timeout of zero means the dialog never closes by itself.
        if (timeout != 0) {
            // close automatically
            loadable.closeAfter(timeout);
        }
        // Shortcut keys are turned off while the body panel is editable.
        if (panel.isEditable()) {
            loadable.setShortcutsEnabled(false);
        }
        loadable.show();
        return loadable.result;
    }

    protected void playAlertSound() {
        // Only sound types above zero play an alert.
        if (alertType > 0) {
            App.getInstance().playAlert(alertType);
        }
    }

    public void show() {
        // Clears the flag that dismiss sets before the dialog is shown again. The choice then runs
        // in order: stored margins first; when animated, the show effect or defaultPosition;
        // otherwise the unanimated path.
        setInTransition(false);
        // did client specify a custom position?
        if (marginLeft > -1) {
            // show at previous position
            showAtAnimated(marginLeft, marginRight, marginTop, marginBottom, fullWidth, animate);
        } else if (animate) {
            if (defaultPosition == null) {
                super.showWithEffect();
            } else {
                // use default position
                placeAt(defaultPosition, true);
            }
        } else {
            showWithoutAnimation();
        }
    }

    public void showWithoutAnimation() {
        // Sets animate to false, so later show() calls also take the unanimated path until
        // showAtAnimated stores a new value.
        animate = false;
        setInTransition(false);
        // did client specify a custom position?
        if (marginLeft > -1) {
            // show without animation at previous position
            showAtAnimated(marginLeft, marginRight, marginTop, marginBottom, fullWidth, false);
        } else if (defaultPosition == null) {
            showPlain(false);
        } else {
            // use default position without animation
            placeAt(defaultPosition, false);
        }
    }

    /**
     * Shows the dialog at one of the screen positions.
     * @param location one of <tt>Center, East, West, North, South</tt>.
     * @throws IllegalArgumentException for any other location
     */
    public Button placeAt(String location, boolean animated) {
        int width = App.getInstance().getScreenWidth();
        int height = App.getInstance().getScreenHeight();
        Bounds layout = getContentPane();
        Bounds frame = getFrame();
        SkinPart layoutPart = layout.getStyle();
        SkinPart framePart = frame.getStyle();
        Bounds label = getBar(0).getLabel();
        // The label of bar 0 plus its margins 0 and 2 takes up horizontal space; with no label
        // this is zero.
        int add = 0;
        if (label != null) {
            SkinPart labelPart = label.getStyle();
            add = label.getWidth() + labelPart.getMargin(0) + labelPart.getMargin(2);
        }
        int w = layout.getWidth() + layoutPart.getMargin(0) + layoutPart.getMargin(2);
        // The content pane's size plus its margins; the height is capped at the screen height, so
        // the vertical free space never goes negative.
        int h = Math.min(layout.getHeight() + layoutPart.getMargin(1) + layoutPart.getMargin(3), height);
        // The free width is the screen width minus the label width, the frame width and the
        // frame's side margins.
        int totalWidth = width - add - frame.getWidth() - framePart.getMargin(0) - framePart.getMargin(2);
        // Example: with a screen height of 320, totalWidth 200, w 160 and h 100, leftAndRight is
        // 20 and topAndBottom is 110. Center then passes 20, 20, 110, 110 and South passes 20, 20,
        // 220, 0.
        int leftAndRight = (totalWidth - w) / 2;
        int topAndBottom = (height - h) / 2;
        if (location.equals("Center")) {
            showAtAnimated(leftAndRight, leftAndRight, topAndBottom, topAndBottom, true, animated);
        } else if (location.equals("South")) {
            // South and North keep the horizontal centring and push the whole free height to the
            // top or bottom margin.
            showAtAnimated(leftAndRight, leftAndRight, height - h, 0, true, animated);
        } else if (location.equals("North")) {
            showAtAnimated(leftAndRight, leftAndRight, 0, height - h, true, animated);
        } else if (location.equals("West")) {
            // West and East keep the vertical centring and put all free width on one side.
            showAtAnimated(0, totalWidth - w, topAndBottom, topAndBottom, true, animated);
        } else if (location.equals("East")) {
            showAtAnimated(totalWidth - w, 0, topAndBottom, topAndBottom, true, animated);
        } else {
            throw new IllegalArgumentException("Unknown position: " + location);
        }
        // Returns result as it stands after showAtAnimated has shown the dialog.
        return result;
    }

    public void dismiss() {
        // The transition flag is set even when the dialog is hidden, but the superclass dismiss
        // runs only for a visible dialog.
        setInTransition(true);
        if (!hidden) {
            super.dismiss();
        }
    }

    protected void onButtonPressed(Button element) {
        // Only the first press is kept, but later presses can still dismiss. A hidden dialog
        // dismisses on any button; a visible one dismisses only on closing buttons while autoClose
        // is set.
        if (result == null) {
            result = element;
        }
        if (hidden || autoClose && element.isClose()) {
            dismiss();
        }
    }

    public boolean checkTimeout () {
        // Fires at most once: the deadline is reset to zero before dismissing, so later calls do
        // nothing.
        if (deadline != 0 && System.currentTimeMillis() >= deadline) {
            deadline = 0;
            dismiss();
        }
        // never force repaint
        return false;
    }

    /**
     * Walks up past stacked dialogs to the first non-dialog parent, gives it the pointer position
     * and pressed state, and refreshes it. If there is no parent, or the chain holds only dialogs,
     * only this dialog handles the press.
     */
    public void pointerPressed(int x, int y) {
        // pass the pointer position on to the nearest screen below that is no dialog
        Component root = getParentScreen();
        if (root != null) {
            while (root instanceof Dialog) {
                root = root.getParentScreen();
                if (root == null) {
                    super.pointerPressed(x, y);
                    return;
                }
            }
            root.setPointer(new Point(x, y));
            root.setPointerPressed(true);
            root.refresh();
        }
        super.pointerPressed(x, y);
    }

    boolean isHidden() {
        return hidden;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    void onDetach() {
        // A hidden dialog skips the superclass detach.
        if (!hidden) {
            super.onDetach();
        }
    }

    /**
     * The caller's listener; the dialog itself stays the screen's command listener.
     */
    private EventHandler listener;

    public void setCommandListener(EventHandler l) {
        // Passing this sets the component's real command listener. Any other value, null included,
        // only replaces the forwarded listener, so the dialog keeps receiving the events itself.
        if (l == this) {
            super.setCommandListener(l);
        } else {
            listener = l;
        }
    }

    /**
     * A button press: the caller's listener hears of it, then the dialog takes it as its result.
     */
    public void handle(UiEvent event) {
        if (listener != null) {
            listener.handle(event);
        }
        // Events whose data is not a Button reach only the caller's listener.
        if (event.getData() instanceof Button) {
            onButtonPressed((Button) event.getData());
        }
    }

    public boolean animate() {
        // Each animation step first checks the deadline set by closeAfter.
        checkTimeout();
        return super.animate();
    }

    boolean isInTransition() {
        return inTransition;
    }

    /**
     * Set to false before every showing and to true by dismiss.
     */
    void setInTransition(boolean isInTransition) {
        inTransition = isInTransition;
    }

}
