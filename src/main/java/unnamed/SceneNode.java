/*
 * A named tree node owning a view that is not focusable or vertically scrollable and has zero
 * margin and padding; a child copies its parent's level and style, while a root keeps level 1 and
 * the default style.
 */
package unnamed;

import app.layout.standard.BoxLayout;

public class SceneNode {
    private final String name;
    private final SceneNode parent;
    int level = 1;
    TextRenderer style = TextRenderer.getDefault();
    PaintListener view = new PaintListener(new BoxLayout(2));
    boolean selected = false;

    public SceneNode(String name, SceneNode parent) {
        view.setFocusable(false);
        view.setScrollableY(false);
        view.getStyle().setMargin(0, 0, 0, 0);
        view.getStyle().setPadding(0, 0, 0, 0);
        // A null name is stored as the empty string.
        this.name = (name == null ? "" : name);
        this.parent = parent;
        if (parent != null) {
            level = parent.level;
            style = parent.style;
        }
    }
}
