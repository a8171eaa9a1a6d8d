/*
 * Runnable that has the welcome activity start its add-channel guide when run.
 */
package unnamed;

import com.wellatro.financing.ui.guide.WelcomeActivity;

public class WelcomeLaunchTask implements Runnable {
    final WelcomeActivity activity;

    public WelcomeLaunchTask(WelcomeActivity activity) {
        this.activity = activity;
    }

    public void run() {
        WelcomeActivity.callStartAddChannelGuide(activity);
    }
}
