/*
 * Continues the welcome screen once an update check finishes, by having the activity check the
 * login state; a cancelled check does nothing further.
 */
package unnamed;

import com.wellatro.financing.ui.guide.WelcomeActivity;

public class WelcomeCallback implements UpdateCheckListener {
    final WelcomeActivity activity;

    public WelcomeCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    public void onCancelled() {
    }

    public void onFinished() {
        WelcomeActivity.callCheckLoginState(activity);
    }
}
