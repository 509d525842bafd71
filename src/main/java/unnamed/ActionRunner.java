package unnamed;

import event.ActionEvent;

class ActionRunner extends Element {

    private final Combiner target;

    ActionRunner(Combiner target, String description) {
        super(description);
        this.target = target;
    }

    public void run(ActionEvent ae) {
        ae.consume();
        target.apply();
    }

}
