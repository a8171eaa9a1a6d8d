package unnamed;

import android.view.View;

import com.wellatro.financing.ui.weibo.WeiboFriendsPickerActivity;

public class HideProgressRunnable implements Runnable {

	final WeiboFriendsPickerActivity activity;
	
	/**
	 * The constructor is private, so only this class can create instances.
	 */
	private HideProgressRunnable(WeiboFriendsPickerActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		// Hides the picker's letter view.
		WeiboFriendsPickerActivity.getLetterView(activity).setVisibility(View.GONE);
	}

}
