package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The dispatcher runs a task off the UI thread and tells the user its failure message and cause. */
public class DispatcherTest {

    @Test
    public void aFailingTaskIsRunOffTheUiThreadAndReportsItsMessage() throws Exception {
        SyncApplication app = TestApp.start();
        // A one-element array lets the anonymous task record a value that the test thread reads
        // afterwards.
        final boolean[] offUiThread = new boolean[1];
        AbstractTask task = new AbstractTask(app) {
            public void execute() throws CodedException2 {
                offUiThread[0] = !App.getInstance().isDispatchThread();
                throw new CodedException2(76, new java.io.IOException("disk on fire"));
            }
        };
        Dispatcher.getInstance().execute(task);
        MessagePanel shown = null;
        // Poll for up to 10 s, because the failure is reported asynchronously.
        long end = System.currentTimeMillis() + 10000;
        while (shown == null && System.currentTimeMillis() < end) {
            Component c = TestApp.active();
            // The task's progress panel is also a MessagePanel, so it is skipped.
            if (c instanceof MessagePanel && c != task.getProgressPanel()) {
                String text = ((MessagePanel) c).getTitleLabel().getText();
                if (text != null && text.indexOf("disk on fire") >= 0) {
                    shown = (MessagePanel) c;
                }
            }
            Thread.sleep(20);
        }
        assertTrue("the failure message is shown", shown != null);
        assertTrue(offUiThread[0]);
        // Dismiss the message so the next test does not find it still active.
        TestApp.press(shown, "Ok");
    }
}
