/*
 * Task listener for the comments list screen that clears its loading state after any task and
 * hands comment request results to the screen's static dispatch method. Other task types only
 * clear the loading state, and child-finished and cancel events do nothing.
 */
package unnamed;

import android.view.View;

import com.wellatro.financing.ui.weibo.WeiboCommentsListActivity;

public class WeiboCommentsListener implements TaskListener {

	final WeiboCommentsListActivity activity;
	
	public WeiboCommentsListener(WeiboCommentsListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onChildFinished(Task request) {	
	}

	@Override
	public void onFinished(Task request) {
		// Every finished task is untracked before the loading view is hidden.
		WeiboCommentsListActivity.untrackRequest(activity, request);
		activity.loadingView.setVisibility(View.GONE);
		if (request instanceof WeiboCommentsRequest) {
			WeiboCommentsListActivity.dispatchCommentsResult(activity, (WeiboCommentsRequest)request);
		}
		
	}

	@Override
	public void onCancel() {
	}
}
