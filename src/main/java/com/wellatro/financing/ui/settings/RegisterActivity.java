/*
 * Registers an account from an email and a password. submitForm validates both fields, then sends
 * a GuestUpgradeRequest when the current user is a guest and a RegisterRequest otherwise; both
 * report to the shared registerCallback. On success the returned user is saved, made the current
 * account and given a fresh channel cache, and the activity finishes with RESULT_OK; a failure
 * shows either a field error or a toast. The public static methods take the activity as a
 * parameter and forward to its private members for callers outside the class.
 */
package com.wellatro.financing.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.financing.R;

import unnamed.AppState;
import unnamed.Analytics;
import unnamed.ApiResponse;
import unnamed.ChannelCache;
import unnamed.DeviceInfo;
import unnamed.GuestUpgradeRequest;
import unnamed.LoginTask;
import unnamed.Logger;
import unnamed.RegisterEditorActionListener;
import unnamed.RegisterRequest;
import unnamed.RegisterResultListener;
import unnamed.TaskListener;
import unnamed.UserInfo;

public class RegisterActivity extends Activity {
	private static final String TAG = RegisterActivity.class.getName();
	private String fromSource = "Settings";
	/**
	 * Holds the request in flight so onDestroy can detach its listener; submitForm and
	 * attemptRegisterRequest each replace it.
	 */
	private LoginTask registerRequest = null;
	private String email = null, password = null, username = null;
	private EditText emailField = null, passwordField = null;
	private TextView showPwdCheck = null;
	private View loginForm = null;
	private Button registerButton = null;
	UserInfo currentUser = null;
	/**
	 * Toggled by onShowPwd; false means the password field masks its text.
	 */
	boolean passwordVisible = false;

	TextView.OnEditorActionListener editorActionListener = new RegisterEditorActionListener(
			this);

	private TaskListener registerCallback = new RegisterResultListener(this);

	public static Button getRegisterButton(RegisterActivity activity) {
		return activity.registerButton;
	}

	private void showRegisterError(ApiResponse response) {
		// 32: the user name is already taken
		if (response.getCode() == 32) {
			emailField.setError(getString(R.string.error_username_used));
			emailField.requestFocus();
		} else {
			// Any other response code gets the same generic long toast.
			Toast.makeText(this, R.string.register_failed, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Runs after a successful request. If the previous account has an accountType other than 0,
	 * AppState is cleared before the returned user is saved. The result then becomes the current
	 * account, with an empty channel cache keyed to its userId. loginChanged and loggedIn are
	 * raised, and RESULT_OK lets ProfileActivity's request-code-200 branch switch its header.
	 */
	private void onRegisterSuccess(LoginTask loginTask) {
		Toast.makeText(this, R.string.operation_succ, Toast.LENGTH_SHORT)
				.show();
		UserInfo retUser = loginTask.getUserInfo();
		UserInfo oldUser = null;
		if (retUser != null) {
			oldUser = AppState.getInstance().getUserInfo();
			if (oldUser.accountType != 0) {
				AppState.getInstance().clearState();
			}
			retUser.save();
		}
		AppState.getInstance().setAccount(retUser);
		// Channel cache placeholder for the new user
		ChannelCache channelCache = new ChannelCache();
		channelCache.userId = retUser.userId;
		AppState.getInstance().saveChannelData(channelCache);

		Logger.debug(TAG, "login/register: username=" + retUser.username);
		Logger.debug(TAG, "login/register: credits=" + retUser.credits);
		Logger.debug(TAG, "login/register: userid =" + retUser.userId);

		AppState.getInstance().loginChanged = true;
		DeviceInfo.resetState();
		setResult(RESULT_OK);
		AppState.getInstance().loggedIn = true;
		finish();
	}

	public static void handleRegisterResult(RegisterActivity activity,
			LoginTask loginTask) {
		activity.onRegisterSuccess(loginTask);
	}

	public static void showRegisterErrorFor(RegisterActivity activity,
			ApiResponse response) {
		activity.showRegisterError(response);
	}

	public static void setProgressVisibleFor(RegisterActivity activity,
			boolean show) {
		activity.setProgressVisible(show);
	}

	private void setProgressVisible(boolean show) {
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
		if (show) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Always sends a plain RegisterRequest with the stored email and password, with no guest
	 * check; it is reached through attemptRegisterFor.
	 */
	private void attemptRegisterRequest() {
		registerRequest = new RegisterRequest(registerCallback);
		registerRequest.setCredentials(email, password);
		registerRequest.execute();
	}

	public static void attemptRegisterFor(RegisterActivity activity) {
		activity.attemptRegisterRequest();
	}

	public static String getFromSource(RegisterActivity activity) {
		return activity.fromSource;
	}

	/**
	 * The password is checked before the email, so when both fail the email field, set last, takes
	 * focus. For example, email "abc" with password "12345" gives two errors and puts focus on the
	 * email field. Passwords need at least 6 characters, and emails only need to contain "@".
	 */
	public void submitForm() {
		View focusView = null;
		emailField.setError(null);
		passwordField.setError(null);

		email = emailField.getText().toString();
		password = passwordField.getText().toString();

		boolean cancel = false;

		if (TextUtils.isEmpty(password)) {
			passwordField.setError(getString(R.string.error_field_required));
			focusView = passwordField;
			cancel = true;
		} else if (password.length() < 6) {
			passwordField.setError(getString(R.string.error_invalid_password));
			focusView = passwordField;
			cancel = true;
		}

		if (TextUtils.isEmpty(email)) {
			emailField.setError(getString(R.string.error_field_required));
			focusView = emailField;
			cancel = true;
		} else if (!email.contains("@")) {
			emailField.setError(getString(R.string.error_invalid_email));
			focusView = emailField;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			// On valid input the progress bar appears, the button is disabled against repeat
			// submits, and the soft keyboard is hidden before the request starts.
			setProgressVisible(true);
			registerButton.setEnabled(false);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// The stored user decides the request type: a positive userId plus an "HG_" name
			// upgrades the account. Anything else, including a null name or userId 0, registers a
			// new one.
			UserInfo oldUser = AppState.getInstance().getUserInfo();
			// a guest account is upgraded instead of registering a new user
			if ((oldUser.userId > 0) && oldUser.username != null && oldUser.username.startsWith("HG_")) {
				Logger.debug(TAG, "old guest id=" + oldUser.userId);
				Logger.debug(TAG, "old user name=" + oldUser.username);
				registerRequest = new GuestUpgradeRequest(registerCallback);
				registerRequest.setCredentials(email, password);
				registerRequest.execute();
			} else {
				registerRequest = new RegisterRequest(registerCallback);
				registerRequest.setCredentials(email, password);
				registerRequest.execute();
			}
		}
	}

	/**
	 * Returns RESULT_CANCELED, so the caller's RESULT_OK branches do not run.
	 */
	public void onBack(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing stored user is replaced by an empty UserInfo, so the username check below has
		// an object to read.
		currentUser = AppState.getInstance().getUserInfo();
		if (currentUser == null) {
			currentUser = new UserInfo();
		}
		setContentView(R.layout.register_layout);
		// With no "from" extra the value falls back to "Guide", replacing the initial "Settings";
		// ProfileActivity passes "Profile".
		fromSource = getIntent().getStringExtra("from");
		if (fromSource == null) {
			fromSource = "Guide";
		}
		registerButton = (Button) findViewById(R.id.btnRegister);
		showPwdCheck = (TextView) findViewById(R.id.chxPasswd);
		// A stored username ending in ".com" is kept as email, but submitForm overwrites email
		// with the text field's contents.
		if ((currentUser.username != null)
				&& (currentUser.username.endsWith(".com"))) {
			email = currentUser.username;
		}
		emailField = (EditText) findViewById(R.id.email);
		passwordField = (EditText) findViewById(R.id.password);
		passwordField.setOnEditorActionListener(editorActionListener);
		loginForm = findViewById(R.id.login_form);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The TRACKER_ONLY session follows onResume and onPause, while the FLURRY_ONLY session
		// follows onStart and onStop.
		Analytics.endSession(this, Analytics.TRACKER_ONLY);
	}

	public void onRegister(View view) {
		submitForm();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.startSession(this, Analytics.TRACKER_ONLY);
	}

	public void onShowPwd(View view) {
		passwordVisible = !passwordVisible;
		if (passwordVisible) {
			// A null transformation shows the password as plain text, and the showPwdCheck icon
			// switches along with it.
			passwordField.setTransformationMethod(null);
			showPwdCheck.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.show_pwd_on, 0, 0, 0);
		} else {
			passwordField.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			showPwdCheck.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.show_pwd, 0, 0, 0);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.startSession(this, Analytics.FLURRY_ONLY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.endSession(this, Analytics.FLURRY_ONLY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the callback from the last request started, if there is one, once the activity
		// is destroyed.
		if (registerRequest != null) {
			registerRequest.setListener(null);
		}
	}
}
