/*
 * Enqueues a task on a pool thread, then runs an unforced dispatch.
 */
package unnamed;

class QueuedTaskRunnable implements Runnable {
    final Task task;
    final TaskDispatcher dispatcher;

    QueuedTaskRunnable(TaskDispatcher dispatcher, Task task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public void run() {
        // Adding before dispatching lets this same pass collect the new task.
        dispatcher.pendingTasks.addTask(task);
        dispatcher.dispatchNext(false);
    }
}
