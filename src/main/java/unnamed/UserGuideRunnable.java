/*
 * Runs the activity's static flipGuideImage step each time it is run or posted.
 */
package unnamed;

import com.wellatro.financing.ui.guide.UserGuideActivity;

public class UserGuideRunnable implements Runnable {
	final UserGuideActivity activity;
	
	public UserGuideRunnable(UserGuideActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		UserGuideActivity.flipGuideImage(activity);
	}

}
