/*
 * Runnable that calls reload on the given target when run.
 */
package unnamed;

class ReloadListTask implements Runnable {
    private final Configurable target;

    ReloadListTask(Configurable o) {
        this.target = o;
    }

    public void run() {
        target.reload();
    }
}
