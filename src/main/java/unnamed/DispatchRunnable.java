/*
 * Runs an unforced dispatchNext on a pool thread, without first giving back a slot.
 */
package unnamed;

class DispatchRunnable implements Runnable {

	final TaskDispatcher dispatcher;

	DispatchRunnable(TaskDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public void run() {
		dispatcher.dispatchNext(false);
	}

}
