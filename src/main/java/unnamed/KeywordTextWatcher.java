/*
 * Drives the keyword search as the user types. Each change does one of three things: enables a
 * hidden mode when the text matches one of two special strings, runs the activity's search and
 * refreshes its adapter, or clears the results when the field is null or empty.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.ui.channel.ChannelKeywordAddActivity;

public class KeywordTextWatcher implements TextWatcher {

	final ChannelKeywordAddActivity activity;

	public KeywordTextWatcher(ChannelKeywordAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if ((s != null) && (s.length() > 0)) {
			// Matching ignores case. A hit sets the application flag, shows a centered long toast
			// and returns early, so no search runs and the clear button's visibility is left as it
			// was.
			if (s.toString().equalsIgnoreCase("<internal-report-code>")) {
				HipuApplication.getInstance().setInternalReport(true);
				Toast toast = Toast
						.makeText(
								activity,
								"内部报告模式已激活，在分享界面中选择内部报告",
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else if (s.toString().equalsIgnoreCase("<test-mode-code>")) {
				HipuApplication.getInstance().setTestUI(true);
				Toast toast = Toast.makeText(activity,
						"测试模式已激活，请查看Setting UI",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			ChannelKeywordAddActivity.onSearchQuery(activity, s);
			activity.adapter.notifyDataSetChanged();
		} else {
			activity.searchResults = null;
			activity.adapter.notifyDataSetChanged();
		}
		// Reached on both the search path and the empty-text path, so the clear button is shown
		// even after the text is cleared.
		activity.clearButton.setVisibility(View.VISIBLE);
	}
}
