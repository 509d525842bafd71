/*
 * An exception that also stores its constructor message as a label; the no-argument form leaves
 * the label null.
 */
package unnamed;

/**
 * an item carrying a label
 */
class LabeledItem extends SshException {

    String label;

    public LabeledItem() {
    }

    public LabeledItem(String lbl) {
        super(lbl);
        label = lbl;
    }

    public String getLabel() {
        return label;
    }
}
