/*
 * Weibo request listener for a comment send. It passes each outcome to a static handler on the
 * comment screen and then reports it: success with the response text, an API error with its
 * exception, or an I/O failure as a network error. Only the success path reports true.
 */
package unnamed;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.wellatro.financing.ui.weibo.AddWeiboCommentActivity;

import java.io.IOException;

public class WeiboCommentRequestListener implements RequestListener {

	final AddWeiboCommentActivity activity;
	
	public WeiboCommentRequestListener(AddWeiboCommentActivity activity) {
		this.activity = activity;
	}
	
	public void onComplete(String response) {
		AddWeiboCommentActivity.onSendSuccess(activity, response);
		AddWeiboCommentActivity.reportResult(activity, true);
	}

	public void onError(WeiboException exception) {
		AddWeiboCommentActivity.onSendFailed(activity, exception);
		AddWeiboCommentActivity.reportResult(activity, false);
	}

	public void onIOException(IOException exception) {
		AddWeiboCommentActivity.onNetworkError(activity);
		AddWeiboCommentActivity.reportResult(activity, false);
	}

}
