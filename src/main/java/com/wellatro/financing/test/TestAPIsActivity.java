/*
 * Lists API tests by title and shows a dialog with the outcome of one test. Titles come from the
 * static apiTests map and are copied into apiTitles in onCreate, which shows them in insertion
 * order. Taps go to a click listener built with this activity, and a task listener is built the
 * same way. showResult is the static entry point to the private showResultDialog, which inflates a
 * result layout, fills in the name, status and response text, and shows them in an alert.
 */
package com.wellatro.financing.test;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellatro.financing.R;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ApiResponse;
import unnamed.BaseApi;
import unnamed.DismissDialogListener;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.ErrorCodes;
import unnamed.TestApisItemClickListener;
import unnamed.TestApisTaskListener;

public class TestAPIsActivity extends ListActivity {
	/**
	 * Insertion-ordered, so list positions follow put order; this class itself puts no entries
	 * into it.
	 */
	static private Map apiTests = new LinkedHashMap();

	static public Map getApiTests() {
		return apiTests;
	}

	static public void showResult(TestAPIsActivity testApisActivity,
			Task request) {
		testApisActivity.showResultDialog(request);
	}

	/**
	 * Shown as the test name in the result dialog; nothing in this class changes it from
	 * "unknown".
	 */
	private String testName = "unknown";

	/**
	 * Expects a BaseApi; any other Task type fails the cast.
	 */
	private void showResultDialog(Task request) {
		BaseApi api = (BaseApi) request;
		if (api.getResult().getCode() == 3) {

		}

		View view = LayoutInflater.from(this).inflate(
				R.layout.test_api_result_dialog, null);

		TextView resultName = (TextView) view.findViewById(R.id.api_test_name);
		resultName.setText(testName);
		TextView resultResult = (TextView) view
				.findViewById(R.id.api_test_result);
		TextView resultResponse = (TextView) view
				.findViewById(R.id.api_test_response);

		ApiResponse response = api.getResponse();

		// A nonzero error code means the task itself failed, and its message comes from
		// ErrorCodes. Only code 0 reads the response body.
		if (api.getResult().getCode() != 0) {
			resultResult.setText("Task failed");
			resultResponse.setText((CharSequence) ErrorCodes.messages.get(api
					.getResult().getCode()));
		} else {
			// Request Succeeded
			resultResult.setText(response.isSuccess() ? "success" : "failed");

			// Null data shows as empty text rather than the string "null".
			resultResponse
					.setText(response.getData() != null ? response.getData()
							.toString() : "");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("Test API Result").setView(view)
				.setPositiveButton("OK", new DismissDialogListener(this));
		AlertDialog resultDialog = builder.create();
		resultDialog.show();
	}

	private String[] apiTitles;

	public static String[] getApiTitles(TestAPIsActivity testApisActivity) {
		return testApisActivity.apiTitles;
	}

	AdapterView.OnItemClickListener itemClickListener = new TestApisItemClickListener(
			this);

	TaskListener taskCallback = new TestApisTaskListener(this);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The array is a snapshot taken at creation time, so entries added to the map later do not
		// appear until the activity is created again.
		apiTitles = new String[apiTests.size()];
		apiTests.keySet().toArray(apiTitles);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, apiTitles);
		this.getListView().setAdapter(adapter);
		this.getListView().setOnItemClickListener(itemClickListener);
	}

	public void onProgress(int percentage) {

	}
}
