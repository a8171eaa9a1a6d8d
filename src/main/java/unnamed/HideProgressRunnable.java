/*
 * Runnable that hides the friend picker's letter view, taken through the activity's static
 * getLetterView; it touches a view, so it must run on the main thread.
 */
package unnamed;

import android.view.View;

import com.wellatro.financing.ui.weibo.WeiboFriendsPickerActivity;

public class HideProgressRunnable implements Runnable {

	final WeiboFriendsPickerActivity activity;
	
	public HideProgressRunnable(WeiboFriendsPickerActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		WeiboFriendsPickerActivity.getLetterView(activity).setVisibility(View.GONE);
	}

}
