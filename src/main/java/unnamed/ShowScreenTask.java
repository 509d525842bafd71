/*
 * Runnable that calls show() on the AuthDialog it was given.
 */
package unnamed;

class ShowScreenTask implements Runnable
{
   private final AuthDialog task;

   ShowScreenTask(AuthDialog task)
   {
      this.task = task;
   }
   
   public void run()
   {
      task.show();
   }
}
