/*
 * Posted finish callback. It re-reads the listener when it runs and passes the task itself as the
 * finished one.
 */
package unnamed;

class NotifyFinishedRunnable implements Runnable {

    NotifyFinishedRunnable(Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.setDispatched(true);
        if (task.getListener() != null) {
            task.getListener().onFinished(task);
        }
    }

    final Task task;
}
