/*
 * Turns a right swipe into a back press, after first removing the swipe tip overlay from the
 * window manager. Left swipes do nothing.
 */
package unnamed;

import com.wellatro.financing.ui.content.NewsActivity;

public class NewsBackCallback implements SwipeListener {
	final NewsActivity activity;
	
	public NewsBackCallback(NewsActivity a) {
		activity = a;
	}

	@Override
	public void onSwipeRight() {
		// Removing a view that is not attached throws. The exception is ignored so that the back
		// press still happens.
		try {
			activity.windowManager.removeView(activity.swipeTipView);
		}
		catch (Exception e) {
		}
		activity.onBackPressed();
	}

	@Override
	public void onSwipeLeft() {
	}
}
