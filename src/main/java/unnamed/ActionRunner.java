/*
 * A button whose onAction consumes the event, then calls apply on the Combiner given at
 * construction.
 */
package unnamed;

import event.UiEvent;

class ActionRunner extends Button {

    private final Combiner target;

    ActionRunner(Combiner target, String description) {
        super(description);
        this.target = target;
    }

    public void onAction(UiEvent ae) {
        ae.consume();
        target.apply();
    }

}
