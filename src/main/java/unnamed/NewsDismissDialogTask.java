/*
 * Closes the question popup when it runs, if one is still open, and clears the activity's
 * reference to it.
 */
package unnamed;

import com.wellatro.financing.ui.content.NewsActivity;

public class NewsDismissDialogTask implements Runnable {
	final NewsActivity activity;
	
	public NewsDismissDialogTask(NewsActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		// The null check makes a late run harmless when a button has already closed the popup.
		if (activity.questionPopup != null) {
			activity.questionPopup.dismiss();
			activity.questionPopup = null;
		}
	}

}
