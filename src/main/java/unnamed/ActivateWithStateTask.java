/*
 * Runnable that holds a license context, login info and session state, and on run calls connect on
 * the context with the other two; static accessors expose the three fields so another runnable can
 * make the same connect call.
 */
package unnamed;

class ActivateWithStateTask implements Runnable {
    private final LoginInfo target;
    private final SessionState callback;
    private final LicenseBase context;

    ActivateWithStateTask(LicenseBase license, LoginInfo activator, SessionState state) {
        context = license;
        target = activator;
        callback = state;
    }

    public void run() {
        context.connect(target, callback);
    }

    static LicenseBase getContext(ActivateWithStateTask t) {
        return t.context;
    }

    static LoginInfo getLoginInfo(ActivateWithStateTask t) {
        return t.target;
    }

    static SessionState getSessionState(ActivateWithStateTask t) {
        return t.callback;
    }
}
