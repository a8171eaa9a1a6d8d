/*
 * Appends a finished line for each task to the activity's running text and shows it. Only TestTask
 * instances may be passed, because of the cast.
 */
package unnamed;

import com.wellatro.financing.test.TestTaskActivity;

public class TestTaskListener implements TaskListener {

	final TestTaskActivity activity;

	public TestTaskListener(TestTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChildFinished(Task task) {

	}

	@Override
	public void onFinished(Task task) {
		TestTask t = (TestTask) task;
		activity.lastResult += "Finished Task" + t.getIndex() + "\n";
		activity.resultView.setText(activity.lastResult);
	}

	@Override
	public void onCancel() {

	}

}
