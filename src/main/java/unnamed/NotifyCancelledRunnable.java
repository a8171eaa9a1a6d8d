package unnamed;

/**
 * Posted cancel callback; the listener is not re-checked before it is called.
 */
class NotifyCancelledRunnable implements Runnable {

	NotifyCancelledRunnable(Task task1) {
		task = task1;
	}

	@Override
	public void run() {
		task.setDispatched(true);
		task.getListener().onCancel();
	}

	final Task task;
}
