/*
 * Records a yes answer to the current question and closes its popup. The action is stored before
 * dismiss, so a dismiss handler that sends it sees the new value.
 */
package unnamed;

import android.view.View;

import com.wellatro.financing.ui.content.NewsActivity;

public class NewsYesClickListener implements View.OnClickListener {
	final NewsActivity activity;
	
	public NewsYesClickListener(NewsActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.questionAction = "yes";
		activity.questionPopup.dismiss();
		activity.questionPopup = null;
	}

}
