/*
 * Routes finished tasks for the role-selection guide down three paths. A channel recommendation
 * request re-enables the next button, then either opens the add-channel step with the returned
 * channels or submits the selection. A login event stores the account and, on response code 32,
 * falls back to a device-id login. A login task stores the account and completes the selection.
 * The activity's selectFinished and canSubmit flags tie these paths to the user's own progress.
 */
package unnamed;

import android.view.View;

import com.wellatro.financing.ui.guide.UserGuideRolesActivity;

import java.util.LinkedList;

public class GuideTaskCallback implements TaskListener {
    final UserGuideRolesActivity activity;

    public void onChildFinished(Task task) {
    }

    public GuideTaskCallback(UserGuideRolesActivity activity) {
        this.activity = activity;
    }

    public void onFinished(Task finishedTask) {
        UserGuideRolesActivity.callUntrackCallback(activity, finishedTask);
        // The button and progress view are reset before the result is checked, so they recover on
        // failure too.
        if (finishedTask instanceof ChannelQaRequest) {
            activity.nextButton.setEnabled(true);
            activity.progressView.setVisibility(View.GONE);
            ChannelQaRequest task = (ChannelQaRequest) finishedTask;
            // A failed request or a null channel list falls through to submitting the selection.
            // An empty but non-null list still opens the add-channel step.
            if (task.getResult().isSuccess() && task.getResult().isSuccess()) {
                LinkedList<Channel> channels = task.getChannels();
                if (channels != null) {
                    UserGuideRolesActivity.callSetNextEnabled(activity, true);
                    UserGuideRolesActivity.callOpenAddChannel(activity, channels);
                    return;
                }
            }
            UserGuideRolesActivity.callSubmitSelection(activity);
        } else if (finishedTask instanceof UserLoginEvent) {
            UserLoginEvent loginEvent = (UserLoginEvent) finishedTask;
            activity.loggingIn = false;
            if (loginEvent.getResult().isSuccess()) {
                if (loginEvent.getResponse().isSuccess()) {
                    UserInfo userInfo = loginEvent.getUserInfo();
                    userInfo.accountType = 0;
                    AppState.getInstance().setAccount(userInfo);
                    // Only user ids above 1 go on to the account login step; the account is stored
                    // either way.
                    if (userInfo != null && userInfo.userId > 1) {
                        UserGuideRolesActivity.callLoginWithAccount(activity, userInfo);
                    }
                } else if (loginEvent.getResponse().getCode() == 32) {
                    // Fall back to logging in with the device credentials.
                    LoginTask deviceLogin = new LoginTask(this);
                    // The device id fills both credential fields. The new task reports back to
                    // this same callback and is tracked by the activity before dispatch.
                    deviceLogin.setCredentials(DeviceInfo.getDeviceId(), DeviceInfo.getDeviceId());
                    UserGuideRolesActivity.callTrackCallback(activity, deviceLogin);
                    deviceLogin.dispatch();
                }
            }
            // Runs after every login event, whether it succeeded, failed or started the device
            // login.
            if (activity.selectFinished) {
                UserGuideRolesActivity.callSubmitSelection(activity);
            }
        } else if (finishedTask instanceof LoginTask) {
            LoginTask loginTask = (LoginTask) finishedTask;
            if (!loginTask.getResult().isSuccess() || !loginTask.getResponse().isSuccess()) {
                if (activity.selectFinished) {
                    UserGuideRolesActivity.callSubmitSelection(activity);
                }
            } else {
                UserInfo info = loginTask.getUserInfo();
                AppState.getInstance().setAccount(info);
                info.save();
                // canSubmit records the successful login. If the user had already finished
                // choosing, onSelectFinish runs again now.
                activity.canSubmit = true;
                if (activity.selectFinished) {
                    activity.onSelectFinish(null);
                }
            }
        }
    }

    public void onCancel() {
    }
}
