/*
 * Signals cancellation. The default code 1 is the one Task.run records for a cancelled task.
 */
package unnamed;

public class CancelException extends TaskException {

	public CancelException() {
		this(1);
	}

	public CancelException(int code) {
		super(code);
	}
}
