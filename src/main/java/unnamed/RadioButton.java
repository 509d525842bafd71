/*
 * A radio button that keeps its own selected flag, draws itself through the current skin painter
 * and reports selections to an optional SelectionModel.
 */
package unnamed;

import ui.skin.Skins;
import geometry.Dimension;

public class RadioButton extends AbstractButton {

    private boolean selected = false;
    private SelectionModel listener;

    public RadioButton(String text) {
        this(text, null);
    }

    public RadioButton() {
        this("");
    }

    public RadioButton(String text, Image image) {
        super(text, image);
    }

    public String toString() {
        return "Radio Button " + getText();
    }

    protected String getTypeName() {
        return "RadioButton";
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes the flag and repaints without notifying the model, unlike setSelected.
     */
    void setSelectedInternal(boolean state) {
        selected = state;
        repaint();
    }

    /**
     * Only a change to true is reported, so deselecting never calls the model.
     */
    public void setSelected(boolean state) {
        setSelectedInternal(state);
        if (state && listener != null) {
            listener.select(this);
        }
    }

    /**
     * An already selected button is not reselected, so the model is not notified again.
     */
    void activate() {
        if (!isSelected()) {
            setSelected(true);
        }
        super.activate();
    }

    public void paint(Canvas gc) {
        Skins.getInstance().getPainter().drawRadioButton(gc, this);
    }

    protected Dimension calcPreferredSize() {
        return Skins.getInstance().getPainter().getRadioButtonSize(this);
    }

    void setListener(SelectionModel listener) {
        this.listener = listener;
    }

    /**
     * The model is told on detach, whether or not this button is selected.
     */
    void onDetach() {
        if (listener != null) {
            listener.select(this);
        }
        super.onDetach();
    }

}
