package unnamed;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.wellatro.financing.ui.weibo.AddWeiboCommentActivity;

import java.io.IOException;

/**
 * Every outcome of the send reports its result after the activity-specific handling, with true
 * only on completion.
 */
public class WeiboCommentRequestListener implements RequestListener {

	final AddWeiboCommentActivity activity;
	
	public WeiboCommentRequestListener(AddWeiboCommentActivity activity) {
		this.activity = activity;
	}
	
	public void onComplete(String Response) {
		AddWeiboCommentActivity.onSendSuccess(activity, Response);
		AddWeiboCommentActivity.reportResult(activity, true);
	}

	public void onError(WeiboException Exception) {
		AddWeiboCommentActivity.onSendFailed(activity, Exception);
		AddWeiboCommentActivity.reportResult(activity, false);
	}

	public void onIOException(IOException Exception) {
		AddWeiboCommentActivity.onNetworkError(activity);
		AddWeiboCommentActivity.reportResult(activity, false);
	}

}
