/*
 * Dispatches each finished welcome-screen task to the matching activity handler by task type,
 * after the activity stops tracking it. Five task types are routed. Any other finished task is
 * only untracked, and cancellation does nothing.
 */
package unnamed;

import com.wellatro.financing.ui.guide.WelcomeActivity;

public class WelcomeTaskCallback implements TaskListener {
    final WelcomeActivity activity;

    public void onChildFinished(Task task) {
    }

    public WelcomeTaskCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    public void onFinished(Task finishedTask) {
        WelcomeActivity.callUntrackCallback(activity, finishedTask);
        // The checks run in order, so a task that matches more than one type goes to the first
        // handler listed.
        if (finishedTask instanceof UserLoginEvent) {
            WelcomeActivity.callHandleAutoLoginResult(activity, (UserLoginEvent) finishedTask);
        } else if (finishedTask instanceof LoginTask) {
            WelcomeActivity.callHandleLoginResult(activity, (LoginTask) finishedTask);
        } else if (finishedTask instanceof UserInfoApi) {
            WelcomeActivity.callHandleChannelSaveResult(activity, (UserInfoApi) finishedTask);
        } else if (finishedTask instanceof AccountLoginTask) {
            WelcomeActivity.callHandleOtherAccountResult(activity, (AccountLoginTask) finishedTask);
        } else if (finishedTask instanceof RecommendChannelsApi) {
            WelcomeActivity.callHandleChannelResult(activity, (RecommendChannelsApi) finishedTask);
        }
    }

    public void onCancel() {
    }
}
