/*
 * Sends the chosen answer, with the question and channel ids, when the question popup closes.
 */
package unnamed;

import android.widget.PopupWindow;

import com.wellatro.financing.ui.content.NewsActivity;

public class NewsPopupDismissListener implements PopupWindow.OnDismissListener {
	final NewsActivity activity;
	
	public NewsPopupDismissListener(NewsActivity a) {
		activity = a;
	}

	@Override
	public void onDismiss() {
		// Sending happens only while the reference is still set, and clearing it first means a
		// second dismiss callback sends nothing.
		if (activity.questionPopup != null) {
			activity.questionPopup = null;
			QuestionFormatter.sendAnswer(activity, activity.questionId, activity.channelId, activity.questionAction);
		}
	}
}
