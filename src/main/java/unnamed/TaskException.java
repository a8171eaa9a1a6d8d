/*
 * Base task error carrying a numeric code, which is 2 unless set. Without an explicit message,
 * getMessage falls back to the ErrorCodes table.
 */
package unnamed;

public class TaskException extends Exception {

	public int code = 2;

	public TaskException(int code) {
		this.code = code;
	}

	public TaskException(String s) {
		super(s);
	}


	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		String s = super.getMessage();
		// A code missing from the table gives null.
		if (s == null) {
			s = (String) ErrorCodes.messages.get(Integer.valueOf(code));
		}
		return s;
	}
}
