/*
 * Error from slot counting or rejected pool submission. dispatchNext resets the dispatcher when it
 * catches one.
 */
package unnamed;

public class ThreadPoolException extends TaskException {

	public ThreadPoolException(int code) {
		super(code);
	}
}
