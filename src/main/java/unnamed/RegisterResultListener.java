/*
 * Handles the end of a registration-related task for RegisterActivity. It re-enables the register
 * button and hides progress, then branches on the task's result code. Code 3 shows a network
 * toast, and any code other than 0 or 3 shows a communication toast. Code 0 retries registration
 * when a guest upgrade answered with response code 30. Otherwise it logs the outcome and passes
 * the LoginTask to the activity's success or error handling.
 */
package unnamed;

import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.settings.RegisterActivity;

public class RegisterResultListener implements TaskListener
{
    final RegisterActivity activity;

    public RegisterResultListener(RegisterActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onChildFinished(Task task)
    {

    }
    
    @Override
    public void onFinished(final Task task)
    {
        // The button and progress are reset before the switch, so every outcome, errors included,
        // leaves the screen usable again.
        RegisterActivity.getRegisterButton(activity).setEnabled(true);
        RegisterActivity.setProgressVisibleFor(activity, false);
        
        switch (task.getResult().getCode())
        {
            case 3:
            {
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                break;
            }
            
            case 0:
            {
                if (task instanceof GuestUpgradeRequest && ((GuestUpgradeRequest) task).getResponse().getCode() == 30)
                {
                    RegisterActivity.attemptRegisterFor(activity);
                }
                else
                {
                    // A task that reaches this branch must be a LoginTask, or the cast throws
                    // ClassCastException.
                    LoginTask loginTask = (LoginTask)task;
                    int status = loginTask.getResponse().getCode();
                    // The event records success as response code 0, together with the raw code and
                    // the activity's source value.
                    new AppEvent().regist(activity, status == 0, status, RegisterActivity.getFromSource(activity));
                    if (loginTask.getResponse().isSuccess())
                    {
                        RegisterActivity.handleRegisterResult(activity, loginTask);
                    }
                    else
                    {
                        RegisterActivity.showRegisterErrorFor(activity, loginTask.getResponse());
                    }
                }
                break;
            }
            
            default:
            {
                Toast.makeText(activity, R.string.communication_error, Toast.LENGTH_LONG).show();
                return;
            }
        }        
    }

    @Override
    public void onCancel()
    {

    }

}
