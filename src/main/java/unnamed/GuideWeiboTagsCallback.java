/*
 * Handles the two background tasks of the weibo-tags guide step. A failed avatar download is
 * retried through fetchAvatar while maxRetries lasts. A successful one loads the avatar from the
 * activity's avatarUrl. A good recommend-channels result is stored in app state and sets
 * followReady; any other result repeats the request while retryCount lasts.
 */
package unnamed;

import com.wellatro.financing.ui.guide.GuideWeiboTagsActivity;

import java.util.LinkedList;

public class GuideWeiboTagsCallback implements TaskListener {
	final GuideWeiboTagsActivity activity;
	
	public GuideWeiboTagsCallback(GuideWeiboTagsActivity a) {
		activity = a;
	}

	@Override
	public void onChildFinished(Task task) {
	}

	@Override
	public void onFinished(Task task) {
		if (task instanceof ImageDownloadTask) {
			if (!task.getResult().isSuccess()) {
				if (activity.maxRetries > 0) {
					activity.maxRetries--;
					GuideWeiboTagsActivity.fetchAvatar(activity);
				}
			}
			else {
				// 获取微博头像
				String avatarUrl = activity.avatarUrl;
				GuideWeiboTagsActivity.loadAvatar(activity, avatarUrl);
			}
		}
		else if (task instanceof RecommendChannelsApi) {
			RecommendChannelsApi ct = (RecommendChannelsApi)task;
			if (ct.getResult().isSuccess() && ct.getStatus().isSuccess()) {
				LinkedList channels = ct.getChannels();
				// A list with only one channel counts as a failure and falls through to the retry,
				// just like a null list.
				if (channels != null && channels.size() > 1) {
					AppState.getInstance().guideChannels = channels;
					activity.followReady = true;
					return;
				}
			}

			// Once retryCount reaches zero nothing more happens, so followReady stays false.
			if (activity.retryCount > 0) {
				activity.retryCount--;
				GuideWeiboTagsActivity.requestGuideData(activity);
			}
		}
	}

	@Override
	public void onCancel() {
	}
}
