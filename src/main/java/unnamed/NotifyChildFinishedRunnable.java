/*
 * Posted child-finished callback. It reads the owner's listener when it runs, so a listener
 * removed after posting gets no call.
 */
package unnamed;

class NotifyChildFinishedRunnable implements Runnable {

	final Task owner;
	final Task child;

	NotifyChildFinishedRunnable(Task owner, Task child) {
		this.owner = owner;
		this.child = child;
	}

	@Override
	public void run() {
		owner.setDispatched(true);
		if (owner.getListener() != null) {
			owner.getListener().onChildFinished(child);
		}
	}
}
