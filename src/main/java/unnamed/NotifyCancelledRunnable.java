package unnamed;

/**
 * Posted cancel callback; the listener is re-read, since setListener may have cleared it after
 * posting.
 */
class NotifyCancelledRunnable implements Runnable {

	NotifyCancelledRunnable(Task task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.setDispatched(true);
		if (task.getListener() != null) {
			task.getListener().onCancel();
		}
	}

	final Task task;
}
