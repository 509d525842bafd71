/*
 * Text field that trims its text and overlays an animated "Click to edit" hint when a non-editing
 * key event arrives or it loses focus. showHint renders the hint text once into an image and
 * registers an EditHint animation with the screen; paint draws it over the field while it is
 * stored, and onHide unregisters and drops it so a later event can start a new one. create chooses
 * between this field and a Combiner from a context setting.
 */
package unnamed;

import anim.Animation;
import anim.Motion;

import ui.skin.SkinPart;

public class EditableField extends TextFieldItem {

    private Animation editor = null;
    private boolean disposed = false;
    private boolean trimming = true;

    public static TextFieldItem create() {
        // A context value of 1 selects a NullCombiner, with native input enabled when native input
        // or touch is available.
        if (((Integer) AppContext.get("_55")).intValue() == 1) {
            Combiner combiner = new NullCombiner();
            combiner.setNativeInput(ByteCodec.isNativeInputAvailable() || ByteCodec.isTouchAvailable());
            return combiner;
        } else {
            return new EditableField();
        }
    }

    private EditableField() {}

    public String getText() {
        // While trimming is set, whitespace is trimmed both when storing and when reading, and
        // null is stored as the empty string.
        return trimming ? super.getText().trim() : super.getText();
    }

    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        super.setText(trimming ? text.trim() : text);
    }

    protected void markDisposed() {
        this.disposed = true;
        super.markDisposed();
    }

    public void onEvent(int eventType) {
        super.onEvent(eventType);
        if (!isEditKey(eventType)) {
            showHint();
        }
    }

    /**
     * Shows an animated "Click to edit" hint over the field, unless one is already shown.
     */
    private void showHint() {

        Component displayable = getScreen();

        // No hint is started without a screen, while one is already shown, or after disposal.
        if (displayable != null) {
            if (editor != null) {
                return;
            }
            if (disposed) {
                return;
            }

            // The motion runs from the field height down to 0; the done flag is shared with the
            // hint animation.
            final Motion animation = Motion.create(getHeight(), 0, 400);
            animation.start();
            final boolean[] done = new boolean[]{false};

            final SkinPart skin = getStyle();

            // The image covers the field minus its four paddings, clamped to at least 1 by 1 so a
            // very small field still yields a valid image.
            final Image cachedText = Image.create(Math.max(getWidth() - skin.getPadding(1) - skin.getPadding(3), 1), Math.max(getHeight() - skin.getPadding(0) - skin.getPadding(2), 1));
            Canvas cache = cachedText.getCanvas();
            cache.setColor(getStyle().getBgColor());
            cache.fillRect(0, 0, cachedText.getWidth(), cachedText.getHeight());
            cache.setColor(0x555555);
            cache.setPaint(TextRenderer.getDefault());
            cache.drawString("Click to edit", 0, 0);

            editor = new EditHint(this, animation, done, displayable, skin, cachedText);

            repaint();
            displayable.registerAnimation(editor);
        }
    }

    protected void onHide() {
        super.onHide();

        Component d = getScreen();

        if (d != null) {
            if (editor != null) {
                d.removeAnimation(editor);
                editor = null;
            }
        }
        repaint();
    }

    private boolean isEditKey(int keyCode) {
        return (App.getInstance().getGameAction(keyCode) == 6
                || App.getInstance().getGameAction(keyCode) == 2
                || App.getInstance().getGameAction(keyCode) == 5
                || App.getInstance().getGameAction(keyCode) == 1
                || App.getInstance().getGameAction(keyCode) == 8);
    }

    @Override
	public void onDeselect(int keyCode) {
        if (!isEditKey(keyCode)) {
            showHint();
        }
        super.onDeselect(keyCode);
    }

    @Override
	public void onDrag(int x[], int y[]) {
        super.onDrag(x, y);
        Bounds scroll = getScroller();
        if (scroll != null && !isDragActivated()) {
            scroll.drag(x, y);
        }
    }

    /**
     * Draws the field, then the hint over it while one is shown.
     */
    public void paint(Canvas g) {
        super.paint(g);
        if (editor != null) {
            editor.paint(g);
        }
    }

    /**
     * Lets code outside the instance replace or clear the stored hint, returning the value it set.
     */
    static Animation setEditor(EditableField field, Animation editor) {
        field.editor = editor;
        return editor;
    }
}
