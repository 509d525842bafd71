/*
 * A `Runnable` that calls `validateInput` on the panel it was built with.
 */
package unnamed;

class RefreshRunnable implements Runnable {
  private final ServerSettingsPanel worker;

  RefreshRunnable(ServerSettingsPanel worker) {
    this.worker = worker;
  }

  public void run() {
    this.worker.validateInput();
  }
}
