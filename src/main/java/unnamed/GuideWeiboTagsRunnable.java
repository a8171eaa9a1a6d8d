/*
 * Wraps the activity's static tryProceed step as a Runnable that can be posted for later, holding
 * only the activity reference.
 */
package unnamed;

import com.wellatro.financing.ui.guide.GuideWeiboTagsActivity;

/**
 * Runs the activity's tryProceed step.
 */
public class GuideWeiboTagsRunnable implements Runnable {
	final GuideWeiboTagsActivity activity;
	
	public GuideWeiboTagsRunnable(GuideWeiboTagsActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		GuideWeiboTagsActivity.tryProceed(activity);
	}
}
