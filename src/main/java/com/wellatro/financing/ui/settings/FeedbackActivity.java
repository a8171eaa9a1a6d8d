/*
 * Collects a feedback message and a contact email and sends them with a FeedbackRequest whose
 * reply goes to FeedbackCallback. onCreate prefills the email field from the account username when
 * it looks like an address. When the email field is empty, onSend falls back first to the account
 * username and then to that prefilled value.
 */
package com.wellatro.financing.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import unnamed.AppState;
import unnamed.FeedbackCallback;
import unnamed.FeedbackRequest;
import unnamed.TaskListener;
import unnamed.UserInfo;

public class FeedbackActivity extends HipuBaseActivity {
	private static final String TAG = FeedbackActivity.class.getName();
	EditText feedbackEdit = null;
	EditText emailEdit = null;
	public Button sendButton = null;
	public ProgressBar progressBar = null;

	String savedEmail = null;

	TaskListener sendCallback = new FeedbackCallback(this);

	public void onCancel(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(HipuApplication.getInstance().nightMode){
			setContentView(R.layout.feedback_hipu_layout_night);
		} else {
			setContentView(R.layout.feedback_hipu_layout);
		}

		feedbackEdit = (EditText) findViewById(R.id.feedback);
		emailEdit = (EditText) findViewById(R.id.email);
		sendButton = (Button) findViewById(R.id.btnSend);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		UserInfo user = AppState.getInstance().getAccount();
		if (user != null) {
			if (user.username.contains("@") && user.username.contains(".")) {
				emailEdit.setText(user.username);
				savedEmail = user.username;
			}
		}
	}

	public void onSend(View v) {
		String feedback = feedbackEdit.getText().toString();
		String email = emailEdit.getText().toString();

		// Empty feedback sends nothing and leaves the button enabled.
		if (feedback == null || feedback.length() < 1) {
			return;
		}
		// The account username is used here even when it does not look like an address.
		if (TextUtils.isEmpty(email)) { // try to get user info
			UserInfo user = AppState.getInstance().getAccount();
			if (user != null) {
				email = user.username;
			}
		}
		// Disabled only after the message passes the check, so a second tap can't send it twice.
		sendButton.setEnabled(false);

		// Last fallback is savedEmail, which is null when nothing was prefilled.
		if (email == null || email.length() < 1) {
			email = savedEmail;
		}

		progressBar.setVisibility(View.VISIBLE);
		FeedbackRequest request = new FeedbackRequest(sendCallback);
		request.setFeedback(feedback, email);
		trackCallback(request);
		request.execute();
	}
}
