package unnamed;

/**
 * Posted cancel callback; the listener is re-read, since setListener may have cleared it after
 * posting.
 */
class NotifyCancelledRunnable implements Runnable {

	NotifyCancelledRunnable(Task task1) {
		task = task1;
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
