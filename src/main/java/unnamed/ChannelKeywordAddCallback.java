package unnamed;

import com.wellatro.financing.ui.channel.ChannelKeywordAddActivity;

/**
 * Routes finished keyword tasks back to the activity.
 */
public class ChannelKeywordAddCallback implements TaskListener {
	final ChannelKeywordAddActivity activity;
	
	public ChannelKeywordAddCallback(ChannelKeywordAddActivity a) {
		activity = a;
	}

	@Override
	public void onStart(BaseTask task) {
	}

	@Override
	public void onResult(BaseTask task) {
		// Runs for every task before the type-specific handler, so failures are handled first.
		ChannelKeywordAddActivity.onRequestFailed(activity, task);
		if (task instanceof KeywordListTask) {
			ChannelKeywordAddActivity.onKeywordsLoaded(activity, (KeywordListTask)task);
		}
		else if (task instanceof KeywordSearchTask) {
			ChannelKeywordAddActivity.onSearchResults(activity, (KeywordSearchTask)task);
		}
	}

	@Override
	public void onCancel() {
	}
}
