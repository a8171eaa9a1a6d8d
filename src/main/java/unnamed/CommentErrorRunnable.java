/*
 * Runnable that restores the comment screen after a failed send by re-enabling the send button,
 * hiding the progress bar and showing a communication error toast; it touches views, so it must
 * run on the main thread.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.weibo.AddWeiboCommentActivity;

public class CommentErrorRunnable implements Runnable {

	final AddWeiboCommentActivity activity;
	
	public CommentErrorRunnable(AddWeiboCommentActivity activity) {
		this.activity = activity;
	}
	
	
	public void run() {
		activity.sendButton.setEnabled(true);
		activity.progressBar.setVisibility(View.GONE);
		Toast.makeText(activity, R.string.communication_error, Toast.LENGTH_SHORT).show();
	}

}
