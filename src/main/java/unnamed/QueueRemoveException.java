/*
 * Thrown when a task to remove is not in the pending queue.
 */
package unnamed;

public class QueueRemoveException extends TaskException {

	public QueueRemoveException(int code) {
		super(code);
	}
}
