/*
 * Links a renderer to an owner component and toggles that link. Selecting sets the renderer's
 * owner and registers this binding with the owner; deselecting clears both. A call that repeats
 * the current state does nothing, and the constructor attaches the owner even though the binding
 * starts unselected.
 */
package unnamed;

/** a simple toggable activator */
class ToggleBinding {

    private Bounds renderer;
    private boolean selected = false;
    private Component owner;

    public ToggleBinding(Component owner, Bounds renderer) {
        this.owner = owner;
        this.renderer = renderer;
        renderer.setOwner(owner);
    }

    public void setSelected(boolean b) {
        if (selected != b) {
            selected = b;
            if (selected) {
                getRenderer().setOwner(owner);
                owner.setToggle(this);
            } else {
                getRenderer().setOwner(null);
                owner.clearToggle();
            }
        }
    }

    public Bounds getRenderer() {
        return renderer;
    }
}
