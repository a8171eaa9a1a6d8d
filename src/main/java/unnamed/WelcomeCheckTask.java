/*
 * Runnable that has the welcome activity launch its home screen when run.
 */
package unnamed;

import com.wellatro.financing.ui.guide.WelcomeActivity;

public class WelcomeCheckTask implements Runnable {
    final WelcomeActivity activity;

    public WelcomeCheckTask(WelcomeActivity activity) {
        this.activity = activity;
    }

    public void run() {
        WelcomeActivity.callLaunchHome(activity);
    }
}
