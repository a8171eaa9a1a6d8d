package unnamed;

/**
 * Posted to the handler; tells the owner's listener that one child finished.
 */
class NotifyChildFinishedRunnable implements Runnable {

	final Task owner;
	final Task child;

	NotifyChildFinishedRunnable(Task task, Task task1) {
		owner = task;
		child = task1;
	}

	@Override
	public void run() {
		owner.setDispatched(true);
		if (owner.getListener() != null) {
			owner.getListener().onChildFinished(child);
		}
	}
}
