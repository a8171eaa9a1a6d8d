package unnamed;

/**
 * Callbacks of a check that runs without handing back a task, such as UpdateChecker.
 */
public interface TaskListener2 {
	void onFinished();

	void onCancelled();
}
