/*
 * Callbacks for child completion, task completion and cancellation, delivered through a handler
 * post.
 */
package unnamed;

public interface TaskListener {
	void onChildFinished(Task child);

	void onFinished(Task end);

	void onCancel();
}
