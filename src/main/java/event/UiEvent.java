package event;

import unnamed.Button;

public class UiEvent {

    private boolean consumed;
    /**
     * Stays -1 when the event is built without a kind.
     */
    private int kind = -1;
    private Object data;

    public UiEvent(Object data) {
        this.data = data;
    }

    public UiEvent(Object data, int kind) {
        this.data = data;
        this.kind = kind;
    }

    public Object getData() {
        return data;
    }

    /**
     * Returns null whenever the data is not a Button, so handlers must check before use.
     */
    public Button getComponent() {
        if (data instanceof Button) {
            return (Button) data;
        } else {
            return null;
        }
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
};
