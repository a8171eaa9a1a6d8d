/*
 * Records a delete answer to the current question and closes its popup.
 */
package unnamed;

import android.view.View;

import com.wellatro.financing.ui.content.NewsActivity;

public class NewsDeleteClickListener implements View.OnClickListener {
	final NewsActivity activity;
	
	public NewsDeleteClickListener(NewsActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		// The action is stored before dismiss, so a dismiss listener that sends questionAction
		// sees the new value.
		activity.questionAction = "delete";
		activity.questionPopup.dismiss();
		activity.questionPopup = null;
	}

}
