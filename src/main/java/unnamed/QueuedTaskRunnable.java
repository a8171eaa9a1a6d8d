package unnamed;

/**
 * Queues the task on a pool thread, so the list and dispatch work stay off the caller.
 */
class QueuedTaskRunnable implements Runnable {
    final Task task;
    final TaskDispatcher dispatcher;

    QueuedTaskRunnable(TaskDispatcher dispatcher1, Task task1) {
        dispatcher = dispatcher1;
        task = task1;
    }

    @Override
    public void run() {
        dispatcher.pendingTasks.addTask(task);
        dispatcher.dispatchNext(false);
    }
}
