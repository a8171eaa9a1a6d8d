package unnamed;

import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.weibo.AddWeiboCommentActivity;

/**
 * Re-enables sending, hides the progress bar (8 is View.GONE), shows success and closes the
 * screen.
 */
public class CommentSuccessRunnable implements Runnable {

	final AddWeiboCommentActivity activity;
	
	public CommentSuccessRunnable( AddWeiboCommentActivity activity) {
		this.activity = activity;
	}
	public void run() {
		activity.sendButton.setEnabled(true);
		activity.progressBar.setVisibility(8);
		Toast.makeText(activity, R.string.operation_succ, 0).show();
		activity.finish();
	}

}
