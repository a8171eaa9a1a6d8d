/*
 * Handles completion of the login screen's tasks. A ResetPasswordTask only shows a reset success
 * or failure toast. Any other task is treated as a login: the login button is re-enabled and the
 * task's result code selects one of three paths: handling the LoginTask response, a network-error
 * toast for code 3, or a communication-error toast.
 */
package unnamed;

import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.settings.LoginActivity;

public class LoginCallback implements TaskListener {
    final LoginActivity activity;

    public LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onChildFinished(Task task) {
    }

    @Override
    public void onFinished(Task task) {
        activity.showProgress(false);
        // Password-reset tasks leave the login button as it is; only the login branch re-enables
        // it.
        if (task instanceof ResetPasswordTask) {
            ResetPasswordTask taskReset = (ResetPasswordTask)task;
            // Success needs both a successful result and response code 0; a failed result or any
            // nonzero response code gives the failure toast.
            if (taskReset.getResult().isSuccessful() &&
                    taskReset.getResponse().getCode() == 0) {
                Toast.makeText(activity, R.string.reset_passwd_success, Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(activity, R.string.reset_passwd_failed, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            activity.loginButton.setEnabled(true);
            // Result code 0 means the request completed and a response is available; 3 maps to the
            // network-error toast and every other code to the communication-error toast.
            switch (task.getResult().getCode()) {
                case 0: {
                    // Every non-reset task that reaches this branch with result code 0 must be a
                    // LoginTask, or this cast throws.
                    final LoginTask taskL = (LoginTask) task;

                    final int code = ((LoginTask) task).getResponse().getCode();
                    // The login event is recorded as successful only when the response code is 0;
                    // for example a code of 2 is recorded as a failed login carrying code 2,
                    // before the UI reacts.
                    new AppEvent().didLogin(activity, (code == 0 ? true : false), code, activity.fromPage);

                    // The response's isSuccess, not the code compared above, decides between
                    // completing the login and showing the password error.
                    if (taskL.getResponse().isSuccess()) {
                        activity.onLoginSuccess(taskL);
                    } else {
                        activity.showPasswordError(taskL.getResponse());
                    }
                    break;
                }
                case 3:
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG)
                            .show();
                    // network error
                    break;
                default:
                    Toast.makeText(activity, R.string.communication_error,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    public void onCancel() {
    }
}
