package unnamed;

import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.settings.LoginActivity;

/**
 * Handles results of both password reset and login on the login screen.
 */
public class LoginCallback implements TaskListener {
    final LoginActivity activity;

    public LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onTaskStart(Task task) {
    }

    @Override
    public void onTaskFinish(Task task) {
        // Progress is hidden first, for every task type and outcome.
        LoginActivity.showProgress(activity,false);
        if (task instanceof ResetPasswordTask) {
            ResetPasswordTask taskReset = (ResetPasswordTask)task;
            if (taskReset.getResult().isSuccessful() &&
                    taskReset.getResponse().getCode() == 0) {
                Toast.makeText(activity, R.string.reset_passwd_success, Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(activity, R.string.reset_passwd_failed, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            // The button is re-enabled only for login. The reset branch leaves it unchanged.
            LoginActivity.getLoginButton(activity).setEnabled(true);
            switch (task.getResult().getStatus()) {
                // Status 0 means a response arrived. The event logs success only for response code
                // 0, while the UI path follows isSuccess.
                case 0: {
                    final LoginTask taskL = (LoginTask) task;

                    final int code = ((LoginTask) task).getResponse().getCode();
                    new AppEvent().didLogin(activity, (code == 0 ? true : false), code, LoginActivity.getFromPage(activity));

                    if (taskL.getResponse().isSuccess()) {
                        LoginActivity.onLoginSuccess(activity, taskL);
                    } else {
                        LoginActivity.showPasswordError(activity, taskL.getResponse());
                    }
                    break;
                }
                // Status 3 gets the network message. Every other status gets the generic
                // communication message.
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
