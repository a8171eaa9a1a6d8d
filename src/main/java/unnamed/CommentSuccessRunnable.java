/*
 * Success counterpart of the comment error and failure runnables. It does the same view reset,
 * then also closes the screen, and must run on the main thread.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.weibo.AddWeiboCommentActivity;

/**
 * Re-enables sending, hides the progress bar, shows success and closes the
 * screen.
 */
public class CommentSuccessRunnable implements Runnable {

	final AddWeiboCommentActivity activity;
	
	public CommentSuccessRunnable( AddWeiboCommentActivity activity) {
		this.activity = activity;
	}
	public void run() {
		activity.sendButton.setEnabled(true);
		activity.progressBar.setVisibility(View.GONE);
		Toast.makeText(activity, R.string.operation_succ, Toast.LENGTH_SHORT).show();
		// finish comes last so the views are reset and the toast queued first; a toast stays on
		// screen after its activity closes.
		activity.finish();
	}

}
