/*
 * Handler that holds the friend picker activity and overrides nothing, so it only posts work to
 * the looper of the thread that created it.
 */
package unnamed;

import android.os.Handler;

import com.wellatro.financing.ui.weibo.WeiboFriendsPickerActivity;

public class WeiboFriendsPickerHandler extends Handler {

	final WeiboFriendsPickerActivity activity;
	
	public WeiboFriendsPickerHandler(WeiboFriendsPickerActivity activity) {
		this.activity = activity;
	}
}
