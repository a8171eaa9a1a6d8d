package unnamed;

/**
 * Callbacks of a check that runs without handing back a task, such as UpdateChecker.
 */
public interface UpdateCheckListener {
	/**
	 * onFinished also ends a failed check, after any network-error toast is shown.
	 */
	void onFinished();

	void onCancelled();
}
