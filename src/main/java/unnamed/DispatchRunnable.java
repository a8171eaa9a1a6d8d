package unnamed;

/**
 * Dispatches without releasing a slot.
 */
class DispatchRunnable implements Runnable {

	final TaskDispatcher dispatcher;

	DispatchRunnable(TaskDispatcher dispatcher1) {
		dispatcher = dispatcher1;
	}

	@Override
	public void run() {
		dispatcher.dispatchNext(false);
	}

}
