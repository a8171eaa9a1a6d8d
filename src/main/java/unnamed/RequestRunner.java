/*
 * Entry point on the thread pool: runs the task, reports its completion to TaskDispatcher, then
 * asks the dispatcher for the next task.
 */
package unnamed;

public class RequestRunner implements Runnable {
    
    Task task;
    
    public RequestRunner(Task task) {
        this.task = task;
    }

    @Override
    //给线程池的执行点
    public void run() {
    	task.run();
    	TaskDispatcher.getInstance().propagateFinish(task);
        TaskDispatcher.getInstance().dispatchNext(true);
    }
}
