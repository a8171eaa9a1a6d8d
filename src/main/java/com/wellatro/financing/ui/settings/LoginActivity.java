/*
 * Signs a user in with email and password, requests a password reset, or opens RegisterActivity to
 * register. attemptLogin checks that both fields are filled and then runs a LoginTask. Its reply,
 * and the ResetPasswordTask reply, go to the shared LoginCallback, which is built with this
 * activity. onLoginSuccess stores the account and a new ChannelCache in AppState, sets
 * loginChanged, and finishes with RESULT_OK. Any result from the register screen is passed
 * straight back to this screen's caller.
 */
package com.wellatro.financing.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;

import java.util.UUID;

import unnamed.Analytics;
import unnamed.ApiResponse;
import unnamed.AppState;
import unnamed.ChannelCache;
import unnamed.LoginCallback;
import unnamed.LoginEditorActionListener;
import unnamed.LoginTask;
import unnamed.Logger;
import unnamed.ResetPasswordTask;
import unnamed.TaskListener;
import unnamed.UserInfo;

public class LoginActivity extends Activity {
    private static final String TAG = LoginActivity.class.getName();

    /**
     * The initial value is replaced in onCreate by the "from" extra, or by "Profile" when that
     * extra is missing.
     */
    public String fromPage = "Settings";

    /**
     * Kept so onDestroy can detach the listener from the last login task.
     */
    private LoginTask loginRequest = null;

    /**
     * Both texts are snapshots taken at the moment of the login attempt.
     */
    private String emailText = null;
    private String passwordText = null;

    private EditText emailEdit = null;
    private EditText passwordEdit = null;
    public Button loginButton = null;

    UserInfo currentUser = null;

    TextView.OnEditorActionListener editorActionListener = new LoginEditorActionListener(
            this);

    private TaskListener requestCallback = new LoginCallback(this);

    public void showProgress(boolean show) {
        // The progress view is looked up again on each call.
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        if (show) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * The response is not inspected; the incorrect-password message is always shown on the
     * password field.
     */
    public void showPasswordError(ApiResponse response) {
        passwordEdit.setError(getString(R.string.error_incorrect_password));
        passwordEdit.requestFocus();
    }

    public void onLoginSuccess(LoginTask request) {
        Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();

        UserInfo info = request.getUserInfo();
        // accountType is set to 1 on the returned UserInfo before it is stored as the account.
        info.accountType = 1;
        AppState.getInstance().setAccount(info);

        // A ChannelCache carrying only the new userId is saved as the channel data.
        ChannelCache cache = new ChannelCache();
        cache.userId = info.userId;
        AppState.getInstance().saveChannelData(cache);

        Logger.d(TAG, "login/register: username=" + info.username);
        Logger.d(TAG, "login/register: credits=" + info.credits);
        Logger.d(TAG, "login/register: userid =" + info.userId);
        // Set after the account and the channel data are stored, just before returning RESULT_OK.
        AppState.getInstance().loginChanged = true;
        // done with login. return back to caller
        setResult(RESULT_OK);
        finish();
    }

    public void attemptLogin() {
        // Reset errors.
        emailEdit.setError(null);
        passwordEdit.setError(null);

        // Store values at the time of the login attempt.
        emailText = emailEdit.getText().toString();
        passwordText = passwordEdit.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(passwordText)) {
            passwordEdit.setError(getString(R.string.error_field_required));
            focusView = passwordEdit;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(emailText)) {
            emailEdit.setError(getString(R.string.error_field_required));
            focusView = emailEdit;
            cancel = true;
        }

        // focusView is set whenever cancel is true, so requestFocus below always has a view.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            showProgress(true);
            // hide softkeyboard
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // The button is disabled before the task starts; it is not re-enabled in this class.
            loginButton.setEnabled(false);

            // Each attempt creates a new task and replaces the loginRequest reference.
            loginRequest = new LoginTask(this.requestCallback);
            loginRequest.setCredentials(emailText, passwordText);
            loginRequest.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // requestCode is not checked, so any result from the register screen, including a cancel,
        // finishes this screen with the same code.
        setResult(resultCode);
        finish();
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_layout);

        fromPage = getIntent().getStringExtra("from");
        if (fromPage == null)
            fromPage = "Profile";

        emailEdit = (EditText) findViewById(R.id.email);
        passwordEdit = (EditText) findViewById(R.id.password);
        // Only the password field gets the editor action listener.
        passwordEdit.setOnEditorActionListener(editorActionListener);

        loginButton = (Button) findViewById(R.id.btnLogin);
    }

    public void onForgetPassword(View v) {
        // android.util.Patterns exists only from API level 8, so on older versions the reset
        // request is sent without a format check.
        if (Build.VERSION.SDK_INT > 7) {
            // check if email address is valid
            if (!emailEdit.getText().toString()
                    .matches(Patterns.EMAIL_ADDRESS.toString())) {
                // A malformed address gets the same field-required error as an empty one.
                emailEdit.setError(getString(R.string.error_field_required));
                return;
            }

            // hide softkeyboard
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // The reset task shares requestCallback with login, so both replies reach the same
        // LoginCallback.
        ResetPasswordTask request = new ResetPasswordTask(requestCallback);
        request.setEmail(emailEdit.getText().toString());
        request.execute();
    }

    public void onLogin(View v) {
        attemptLogin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tracker session follows resume and pause, while the Flurry session follows start and
        // stop.
        Analytics.endSession(this, Analytics.TRACKER_ONLY);
    }

    public void onRegister(View v) {
        Intent intent = new Intent(this, RegisterActivity.class);
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        // Request code 111 is not checked in onActivityResult.
        startActivityForResult(intent, 111);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.startSession(this, Analytics.TRACKER_ONLY);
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
        if (loginRequest != null) {
            // Detaching the listener stops a late reply from calling into a destroyed activity;
            // a stopped one still takes it. The task itself keeps running.
            loginRequest.setListener(null); // need to null out the
            // reference to activity in
            // this, or else
            // leak...
        }
    }
}
