/*
 * Queues a chosen number of test tasks on the shared task dispatcher and reports to a scrollable
 * result view. startTask reads the count field, clamps it to 1 through 60, writes a header line
 * and calls runTasks. runTasks resets lastResult and adds one task per index, each built with the
 * same listener, which is itself built with this activity. The class also has the same network
 * status report as the network test screen.
 */
package com.wellatro.financing.test;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.TaskListener;
import unnamed.TaskDispatcher;
import unnamed.TestTask;
import unnamed.TestTaskListener;

public class TestTaskActivity extends HipuBaseActivity {
	public TextView resultView;
	EditText countInput;
	public String lastResult = null;

	/**
	 * The default of 6 is replaced on every startTask call before it is used.
	 */
	int taskCount = 6;

	TaskListener taskListener = new TestTaskListener(this);

	private void runTasks(final int taskCount) {
		// Cleared before any task is added, so each run starts it from an empty string.
		lastResult = "";
		for (int i = 0; i < taskCount; i++) {
			// Indexes run from 0 to taskCount - 1, so a count of 3 creates tasks 0, 1 and 2.
			TestTask t = new TestTask(taskListener, i);
			TaskDispatcher.getInstance().addTask(t);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.test_task_layout);

		resultView = (TextView) this.findViewById(R.id.test_task_result);
		countInput = (EditText) this.findViewById(R.id.test_task_count);
		resultView.setMovementMethod(new ScrollingMovementMethod());
	}

	public void startTask(final View v) {
		// Non-numeric or empty input counts as 0, which is raised to 1 below.
		try {
			this.taskCount = Integer.parseInt(countInput.getText().toString());
		} catch (NumberFormatException e) {
			this.taskCount = 0;
		}

		if (taskCount < 1) {
			taskCount = 1;
			this.countInput.setText("1");
		}
		// Values above 60 are lowered to 60.
		if (taskCount > 60) {
			taskCount = 60;
			this.countInput.setText("60");
		}

		resultView.setText("Going to start " + taskCount + " tasks:\n");
		Logger.info("TestTaskActivity", "Task Number:" + taskCount + "\n");
		this.runTasks(this.taskCount);
	}

	public void testNetwork(final View v) {
		String msg = "";
		if (NetworkUtil.isConnected()) {
			msg = "Network connected.";
			msg += "\n";
		} else {
			msg = "Network disconnected.";
			msg += "\n";
		}

		switch (NetworkUtil.getNetworkType()) {
		case -1:
			msg += "No network";
			break;
		case 0:
			msg += "Mobile network";
			break;
		case 1:
			msg += "Wifi network";
			break;
		default:
			msg += "other network";
			break;
		}
		resultView.setText(msg);
	}
}
