package unnamed;

import events.ResponseEvent;
import events.ResponseHandler;

class ResultListener implements ResponseHandler {
    private final Target[] results;
    private final AttachmentLauncher owner;

    ResultListener(AttachmentLauncher owner, Target[] results) {
        this.owner = owner;
        this.results = results;
    }

    public void onResponse(ResponseEvent event) {
        Element element = event.getElement();
        // Events without a Target are ignored, leaving any waiter blocked.
        if ((element == null) || (!(element instanceof Target))) return;
        synchronized (results) {
            // Slot 0 carries the result to the thread waiting on the same array; notify must run
            // while holding its lock.
            results[0] = ((Target) element);
            results.notify();
        }
    }
}
