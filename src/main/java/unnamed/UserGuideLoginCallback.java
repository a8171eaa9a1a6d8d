/*
 * Handles the result of the account login that follows weibo authorization. Every finished task
 * first goes to handleLoginResult. A successful AccountLoginTask that carries user info updates
 * the account, logs and reports whether the user is fresh, and restores the UI. It then sends
 * fresh users to the weibo tags step and everyone else to the main activity. A failed login is
 * retried through loginAccount while maxAttempts lasts; after that a long error toast shows and
 * the weibo button is re-enabled.
 */
package unnamed;

import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.guide.UserGuideActivity;

public class UserGuideLoginCallback implements TaskListener {
	final UserGuideActivity activity;
	
	public UserGuideLoginCallback(UserGuideActivity a) {
		activity = a;
	}

	@Override
	public void onChildFinished(Task task) {
	}

	@Override
	public void onFinished(Task task) {
		// Runs for every task before the AccountLoginTask check.
		UserGuideActivity.handleLoginResult(activity, task);
		
        if (task instanceof AccountLoginTask)
        {
            AccountLoginTask lt = (AccountLoginTask)task;
            // Both the task result and the login status must report success.
            if (task.getResult().isSuccess() && lt.getStatus().isSuccess())
            {
                UserInfo userInfo = lt.getUserInfo();
                // A success with null user info skips every step below, including the UI restore.
                if (userInfo != null)
                {
                    // In debug mode the returned user info replaces the account and marks app
                    // state ready. Otherwise only username, credits and userId are copied onto the
                    // existing account, which is then saved.
                    if (HipuApplication.getInstance().debugMode)
                    {
                        AppState.getInstance().setAccount(userInfo);
                        AppState.getInstance().ready = true;
                    } else
                    {
                        UserInfo account = AppState.getInstance().getUserInfo();
                        account.username = userInfo.username;
                        account.credits = userInfo.credits;
                        account.userId = userInfo.userId;
                        account.save();
                    }
                    AppEvent appEvent = new AppEvent();
                    // The same "fresh" or "normal" word goes both to the error log and to the
                    // weibo login event.
                    Logger.error(UserGuideActivity.getTag(), (new StringBuilder("fresh account:")).append(lt.isFreshUser() ? "fresh" : "normal").toString());
                    appEvent.weiboLoginResult(activity, true, (new StringBuilder()).append(lt.isFreshUser() ? "fresh" : "normal").toString());
                    activity.progressBar.setVisibility(ProgressBar.GONE);
                    activity.weiboButton.setEnabled(true);
                    // Fresh users go on to pick weibo tags, and returning users go straight to the
                    // main activity.
                    if (!lt.isFreshUser())
                    	UserGuideActivity.enterMainActivity(activity);
                    else
                        UserGuideActivity.openWeiboTags(activity);
                }
            } 
            else if(activity.maxAttempts > 0)
                {
            	Logger.error(UserGuideActivity.getTag(), "Retry weibo login again");
            	// Each retry uses up one attempt. When maxAttempts is zero, the next failure ends
            	// in the toast below.
            	activity.maxAttempts--;
               UserGuideActivity.loginAccount(activity);
                } else
                {
                    Toast.makeText(activity, R.string.communication_error, Toast.LENGTH_LONG).show();
                    activity.progressBar.setVisibility(ProgressBar.GONE);
                    activity.weiboButton.setEnabled(true);
                }
        }
	}

	@Override
	public void onCancel() {
	}
}
