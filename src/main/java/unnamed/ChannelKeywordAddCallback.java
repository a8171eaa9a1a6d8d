/*
 * Routes finished network tasks back to the keyword-add activity. Every task first goes through
 * the activity's failure handler. Recommended-word tasks and suggestion tasks are then sent to
 * their own static handlers, chosen by type.
 */
package unnamed;

import com.wellatro.financing.ui.channel.ChannelKeywordAddActivity;

public class ChannelKeywordAddCallback implements TaskListener {
	final ChannelKeywordAddActivity activity;
	
	public ChannelKeywordAddCallback(ChannelKeywordAddActivity a) {
		activity = a;
	}

	@Override
	public void onChildFinished(Task task) {
	}

	@Override
	public void onFinished(Task task) {
		ChannelKeywordAddActivity.onRequestFailed(activity, task);
		// Any other task type stops after the failure check.
		if (task instanceof RecommendWordsApi) {
			ChannelKeywordAddActivity.onKeywordsLoaded(activity, (RecommendWordsApi)task);
		}
		else if (task instanceof SuggestKeywordApi) {
			ChannelKeywordAddActivity.onSearchResults(activity, (SuggestKeywordApi)task);
		}
	}

	@Override
	public void onCancel() {
	}
}
