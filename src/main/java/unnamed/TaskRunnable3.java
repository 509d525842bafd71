package unnamed;

/**
 * Runnable that only calls show() on the wrapped AuthDialog, so the dialog can be queued for later
 * execution.
 */
class TaskRunnable3 implements Runnable
{
   private final AuthDialog task;

   TaskRunnable3(AuthDialog task)
   {
      this.task = task;
   }
   
   public void run()
   {
      task.show();
   }
}
