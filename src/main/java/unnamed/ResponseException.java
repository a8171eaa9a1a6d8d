/*
 * Task exception that records a response code in the inherited code field.
 */
package unnamed;

public class ResponseException extends TaskException {

	public ResponseException(int code) {
		super(null);
		this.code = code;
	}
}
