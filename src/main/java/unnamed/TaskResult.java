/*
 * Outcome of a task, where code 0 means success. Otherwise the code is kept, along with the
 * exception when the result was built from one.
 */
package unnamed;

public class TaskResult {

	int code = 0;

    TaskException error;

	public TaskResult(int code) {
		this.code = code;
	}

    public TaskResult(TaskException error) {
        code = error.getCode();
        this.error = error;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isSuccessful() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }
}
