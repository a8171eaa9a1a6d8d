package unnamed;

import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.weibo.AddWeiboCommentActivity;

/**
 * Restores the send controls and shows a failure toast, but keeps the screen open.
 */
public class CommentFailureRunnable implements Runnable {

	final AddWeiboCommentActivity activity;
	
	public CommentFailureRunnable(AddWeiboCommentActivity activity) {
		this.activity = activity;
	}
	public void run() {
		activity.sendButton.setEnabled(true);
		activity.progressBar.setVisibility(8);
		Toast.makeText(activity, R.string.operation_fail, 0).show();
	}

}
