package unnamed;

import java.util.Vector;

/**
 * Test helper: a LoginInfo that answers questions from a script and records the questions and
 * status lines it was given.
 */
class TestLoginInfo implements LoginInfo {

    final Vector answers = new Vector();
    final Vector questions = new Vector();
    final Vector statuses = new Vector();
    /**
     * Set by the test thread and read by the thread doing the work.
     */
    volatile boolean stop;

    TestLoginInfo answer(String text) {
        answers.addElement(text);
        return this;
    }

    /**
     * Every question is recorded, even one that fails. Answers are used in the order given, one
     * per question. An unscripted question throws, so an unexpected prompt fails the test.
     */
    public String askChoice(String title, String message, String[] choices, int defaultChoice) {
        questions.addElement(message);
        if (answers.isEmpty()) {
            throw new IllegalStateException("unexpected question: " + message);
        }
        String a = (String) answers.elementAt(0);
        answers.removeElementAt(0);
        return a;
    }

    public String askConfirm(String title, String message, boolean masked, String def) {
        // Confirm prompts share the same script and record. masked and def are ignored.
        return askChoice(title, message, null, -1);
    }

    public void setStatus(String msg) { statuses.addElement(msg); }

    public void checkStopRequested() throws CodedException2 {
        if (stop) {
            throw new CodedException2(26);
        }
    }
    public boolean isCancelled() { return stop; }

    public void update() { }
    public void onProgress(int percent) { }
    public void onMessage(String msg) { }
}
