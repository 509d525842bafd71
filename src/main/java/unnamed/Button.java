package unnamed;

import event.EventHandler;
import event.UiEvent;

/**
 * A command: a text and an optional icon shown on a soft key, a menu or a dialog button, with
 * flags that tell a screen which key or role it takes. Subclasses act in onAction.
 */
public class Button implements EventHandler {

    private String text;
    private Image icon;
    private boolean isDefault;
    private boolean closing;
    private boolean back;
    private boolean cancel;
    private boolean ok;
    private boolean primary;
    private boolean selectAction;
    private boolean enterAction;
    private boolean upAction;
    private boolean iconOnly;

    public Button(String text) {
        this.text = text;
    }

    public Button(String text, Image icon) {
        this.text = text;
        this.icon = icon;
    }

    /**
     * Called when the command is chosen; does nothing unless overridden.
     */
    public void onAction(UiEvent event) {
    }

    /**
     * Events are forwarded to onAction, so subclasses override onAction rather than handle.
     */
    public void handle(UiEvent event) {
        onAction(event);
    }

    public String getLabel() {
        return text;
    }

    public Image getIcon() {
        return icon;
    }

    public boolean hasIcon() {
        return icon != null;
    }

    public boolean hasText() {
        // An icon-only command reports no text even when it has a label, so screens can show just
        // the icon. toString still returns the label, and null when there is none.
        return text != null && text.length() > 0 && !iconOnly;
    }

    public void setDefault(boolean value) {
        isDefault = value;
    }

    public boolean isClose() {
        return closing;
    }

    public void setClosing(boolean value) {
        closing = value;
    }

    public boolean isBack() {
        return back;
    }

    public void setBack(boolean value) {
        back = value;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean value) {
        cancel = value;
    }

    public void setOkCommand(boolean value) {
        ok = value;
    }

    public void setPrimary(boolean value) {
        primary = value;
    }

    public void setSelectAction(boolean value) {
        selectAction = value;
    }

    public void setEnterAction(boolean value) {
        enterAction = value;
    }

    public void setUpAction(boolean value) {
        upAction = value;
    }

    public void setIconOnly(boolean value) {
        iconOnly = value;
    }

    public String toString() {
        return text;
    }
}
