/*
 * Runs dispatchNext(true) on a pool thread, which gives back one running slot before it
 * dispatches.
 */
package unnamed;

class ForceDispatchRunnable implements Runnable {

	final TaskDispatcher dispatcher;

	ForceDispatchRunnable(TaskDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public void run() {
		dispatcher.dispatchNext(true);
	}

}
