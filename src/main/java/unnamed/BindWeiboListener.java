/*
 * Receives the end of the bind screen's network tasks and turns each into a screen result. A
 * successful bind-account request, depending on the activity's purpose, turns on auto-share
 * (purpose 2) or stores the returned friends in the app state (purpose 1), then closes with OK. A
 * successful login task updates the stored user and reports a login event, or retries the bind
 * while retries remain. A task that fails shows a network or communication toast and closes with a
 * cancelled result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.weibo.BindWeiboActivity;

import java.util.LinkedList;

public class BindWeiboListener implements TaskListener {

	final BindWeiboActivity activity;
	
	public BindWeiboListener(BindWeiboActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onChildFinished(Task request) {
	}

	@Override
	public void onFinished(Task request) {
		// The task is untracked first, whether or not it succeeded.
		BindWeiboActivity.untrackTask(activity, request);
		// This is the task's transport result; the API result is checked separately below, and a
		// bind request closes with OK even when its API result failed.
		if (request.getResult().isSuccessful()) {
			// A successful task of any other type sets no result and leaves the screen open.
			if (request instanceof BindAccountRequest) {
				BindAccountRequest bindFriendsRequest = (BindAccountRequest)request;
				if (bindFriendsRequest.getApiResult().isSuccessful()) {
					if (activity.purpose == 2) {
						bindFriendsRequest.enableAutoShare();
					} else if (activity.purpose == 1){
						LinkedList weiboFriends = bindFriendsRequest.getFriends();
						AppState.getInstance().weiboFriends = weiboFriends;
					}
				}
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			} else if (request instanceof AccountLoginTask) {
				AccountLoginTask loginTask = (AccountLoginTask)request;
				if (loginTask.getApiResult().isSuccessful()) {
					UserInfo userInfo = loginTask.getUserInfo();
					// A null user sets no result, but the screen is still finished below.
					if (userInfo != null) {

						Intent resultIntent = new Intent();
						// The result intent carries isFreshUser back to the caller.
						resultIntent.putExtra("freshAccount", loginTask.isFreshUser());
						if (HipuApplication.getInstance().debugMode) {
							// Debug mode replaces the whole account and marks the login as
							// changed.
							AppState.getInstance().setAccount(userInfo);
							AppState.getInstance().loginChanged = true;
						} else {
							// Outside debug mode only the id and name are copied onto the stored
							// user; AccountLoginTask has already stored the cookie.
							UserInfo account = AppState.getInstance().getUserInfo();
							account.userId = userInfo.userId;
							account.username = userInfo.username;
							account.save();
						}
						AppEvent appEvent = new AppEvent();
						Logger.info(BindWeiboActivity.getTag(), "fresh account:" + (loginTask.isFreshUser() ? "fresh" : "normal"));
						appEvent.weiboLoginResult(activity, true, (loginTask.isFreshUser() ? "fresh" : "normal"));
						activity.setResult(Activity.RESULT_OK, resultIntent);
					}
				} else {
					// The return right after retryBind keeps the screen open for the new attempt;
					// with no retries left it falls through to finish.
					int retries = BindWeiboActivity.getRetryCount(activity);
					if (retries > 0) {
						Logger.info(BindWeiboActivity.getTag(), "Retry weibo login again");
						BindWeiboActivity.retryBind(activity);
						return;
					}
				}
				activity.finish();
			}
		} else {

			int errorCode = request.getResult().getCode();
			// codes 3 and 4 are reported as network errors
			if (errorCode == 4 || errorCode == 3) {
				Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, R.string.communication_error, 
						Toast.LENGTH_LONG).show();
			}
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}

	@Override
	public void onCancel() {
	}
}
