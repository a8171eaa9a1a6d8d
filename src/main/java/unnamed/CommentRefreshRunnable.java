/*
 * Runnable that calls AddWeiboCommentActivity.promptRebind for the activity it holds when run, and
 * keeps no other state.
 */
package unnamed;

import com.wellatro.financing.ui.weibo.AddWeiboCommentActivity;

public class CommentRefreshRunnable implements Runnable {

	final AddWeiboCommentActivity activity;
	
	public CommentRefreshRunnable(AddWeiboCommentActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		AddWeiboCommentActivity.promptRebind(this.activity);
	}

}
